// Stand-in for the outside library com.cyvonia.xlib: thrown when the monitor was canceled.
package com.cyvonia.xlib.problem;

public class OperationCanceledException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
