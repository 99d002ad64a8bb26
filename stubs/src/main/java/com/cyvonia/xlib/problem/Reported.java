// Stand-in for the outside library com.cyvonia.xlib: the base of exceptions whose problem was already handed to a
// monitor: they are rethrown, never reported again.
package com.cyvonia.xlib.problem;

public abstract class Reported extends RuntimeException {

	private static final long serialVersionUID = 1L;

	protected Reported(String message, Throwable cause) {
		super(message, cause);
	}
}
