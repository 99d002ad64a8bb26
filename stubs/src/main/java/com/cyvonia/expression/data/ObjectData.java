// Stand-in for the outside formula engine com.cyvonia.expression: a value of any other Java type.
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

public class ObjectData extends AbstractData {

	/** @param extra always 0 at the call sites; not used */
	public ObjectData(Object value, int extra, IComparator<Object> comparator) {
		super(DataType.OBJECT, value, value == null, comparator);
	}
}
