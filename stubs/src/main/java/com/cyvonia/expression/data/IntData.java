// Stand-in for the outside formula engine com.cyvonia.expression: an integer value (java.lang.Long).
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

public class IntData extends AbstractData {

	/** @param extra always 0 at the call sites; not used */
	public IntData(long value, boolean isNull, int extra, IComparator<Object> comparator) {
		super(DataType.INTEGER, isNull ? null : Long.valueOf(value), isNull, comparator);
	}
}
