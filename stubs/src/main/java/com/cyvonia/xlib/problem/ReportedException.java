// Stand-in for the outside library com.cyvonia.xlib: thrown when a monitor refused a reported exception.
package com.cyvonia.xlib.problem;

public class ReportedException extends Reported {

	private static final long serialVersionUID = 1L;

	private final Object sender;

	public ReportedException(String message, Exception cause, Object sender) {
		super(message, cause);
		this.sender = sender;
	}

	public Object getSender() {
		return sender;
	}
}
