// Stand-in for the outside library com.cyvonia.xlib: an error of a kind that has no class of its own.
package com.cyvonia.xlib.problem;

public class CustomError extends AbstractProgramProblem<Object> {

	private final int kind;

	public CustomError(int kind, int id, String description, Throwable causeBy, Object source, Object sender) {
		super(id, description, causeBy, source, sender);
		this.kind = kind;
	}

	public int getKind() {
		return kind;
	}

	@Override
	public boolean isError() {
		return true;
	}
}
