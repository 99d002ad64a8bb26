// Stand-in for the outside library com.cyvonia.xlib: a problem of the program, which may have a cause.
package com.cyvonia.xlib.problem;

public abstract class AbstractProgramProblem<TSource> extends AbstractProblem<TSource> {

	private final Throwable causeBy;

	protected AbstractProgramProblem(int id, String description, TSource source, Object sender) {
		this(id, description, null, source, sender);
	}

	protected AbstractProgramProblem(int id, String description, Throwable causeBy, TSource source, Object sender) {
		super(id, description, source, sender);
		this.causeBy = causeBy;
	}

	@Override
	public String toString() {
		return causeBy == null ? super.toString() : super.toString() + " (" + causeBy + ")";
	}
}
