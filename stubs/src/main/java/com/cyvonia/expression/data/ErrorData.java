// Stand-in for the outside formula engine com.cyvonia.expression: the error value, one instance.
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;

public class ErrorData extends AbstractData {

	public static final ErrorData ERROR = new ErrorData();

	private ErrorData() {
		super(DataType.ERROR, null, false, null);
	}
}
