// Stand-in for the outside formula engine com.cyvonia.expression: a floating point value (java.lang.Double).
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

public class FloatData extends AbstractData {

	/** @param extra always 0 at the call sites; not used */
	public FloatData(double value, boolean isNull, double extra, IComparator<Object> comparator) {
		super(DataType.FLOAT, isNull ? null : Double.valueOf(value), isNull, comparator);
	}
}
