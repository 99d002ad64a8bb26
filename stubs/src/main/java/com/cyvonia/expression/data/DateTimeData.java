// Stand-in for the outside formula engine com.cyvonia.expression: a date and time value (java.util.Date).
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

import java.util.Date;

public class DateTimeData extends DateData {

	public DateTimeData(Date value, IComparator<Object> comparator) {
		super(DataType.DATETIME, value, comparator);
	}

	public DateTimeData(long millis, IComparator<Object> comparator) {
		super(DataType.DATETIME, new Date(millis), comparator);
	}
}
