// Stand-in for the outside formula engine com.cyvonia.expression: a value of the wrong type.
package com.cyvonia.expression.data;

import com.cyvonia.expression.ExpressionException;

public class DataTypeError extends ExpressionException {

	private static final long serialVersionUID = 1L;

	public DataTypeError(Object token, String message) {
		super(token, message);
	}
}
