// Stand-in for the outside library com.cyvonia.xlib: a warning of a kind that has no class of its own.
package com.cyvonia.xlib.problem;

public class CustomWarning extends CustomError {

	public CustomWarning(int kind, int id, String description, Throwable causeBy, Object source, Object sender) {
		super(kind, id, description, causeBy, source, sender);
	}

	@Override
	public boolean isError() {
		return false;
	}
}
