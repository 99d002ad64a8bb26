// Stand-in for the outside formula engine com.cyvonia.expression: a boolean value (java.lang.Boolean).
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;

public class BoolData extends AbstractData {

	public BoolData(boolean value, boolean isNull) {
		super(DataType.BOOLEAN, isNull ? null : Boolean.valueOf(value), isNull, null);
	}
}
