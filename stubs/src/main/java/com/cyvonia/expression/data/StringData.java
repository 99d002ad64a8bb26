// Stand-in for the outside formula engine com.cyvonia.expression: a string value; a null string is a null.
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

public class StringData extends AbstractData {

	/** @param extra always 0 at the call sites; not used */
	public StringData(String value, double extra, IComparator<Object> comparator) {
		super(DataType.STRING, value, value == null, comparator);
	}
}
