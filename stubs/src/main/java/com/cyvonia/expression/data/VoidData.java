// Stand-in for the outside formula engine com.cyvonia.expression: "no value", one instance compared by identity.
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;

public class VoidData extends AbstractData {

	public static final VoidData VOID = new VoidData();

	private VoidData() {
		super(DataType.VOID, null, true, null);
	}
}
