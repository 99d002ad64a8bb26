// Stand-in for the outside formula engine com.cyvonia.expression: a formula that can't be parsed.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;

public class ParseException extends ExpressionException {

	private static final long serialVersionUID = 1L;

	public ParseException(Object token, String message) {
		super(token, message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
