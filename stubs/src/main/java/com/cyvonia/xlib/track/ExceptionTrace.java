// Stand-in for the outside library com.cyvonia.xlib: the problem of a reported exception.
package com.cyvonia.xlib.track;

import com.cyvonia.xlib.IProblem;

public class ExceptionTrace implements IProblem {

	private final Exception exception;
	private final String message;

	public ExceptionTrace(Exception exc, String message, Object sender) {
		this.exception = exc;
		this.message = message;
	}

	@Override
	public boolean isError() {
		return true;
	}

	@Override
	public String toString() {
		return message + ": " + exception;
	}
}
