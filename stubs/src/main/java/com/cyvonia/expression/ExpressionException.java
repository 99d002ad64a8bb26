// Stand-in for the outside formula engine com.cyvonia.expression: the root of the engine's errors.
package com.cyvonia.expression;

public class ExpressionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Object token;

	/** @param token the Token where the error is, or null */
	public ExpressionException(Object token, String message) {
		super(message);
		this.token = token;
	}

	public ExpressionException(String message, Throwable cause) {
		super(message, cause);
		this.token = null;
	}

	public Object getToken() {
		return token;
	}
}
