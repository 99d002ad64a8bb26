// Stand-in for the outside formula engine com.cyvonia.expression: a date value (java.util.Date).
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

import java.util.Date;

public class DateData extends AbstractData {

	public static final DateData NULL = new DateData((Date) null, null);

	public DateData(Date value, IComparator<Object> comparator) {
		this(DataType.DATE, value, comparator);
	}

	public DateData(long millis, IComparator<Object> comparator) {
		this(DataType.DATE, new Date(millis), comparator);
	}

	protected DateData(int dataType, Date value, IComparator<Object> comparator) {
		super(dataType, value, value == null, comparator);
	}
}
