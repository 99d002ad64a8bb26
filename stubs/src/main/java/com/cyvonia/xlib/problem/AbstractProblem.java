// Stand-in for the outside library com.cyvonia.xlib: the base of problems.
package com.cyvonia.xlib.problem;

import com.cyvonia.xlib.IProblem;

public abstract class AbstractProblem<TSource> implements IProblem {

	private final int id;
	private final String description;
	private final TSource source;
	private final Object sender;

	protected AbstractProblem(int id, String description, TSource source, Object sender) {
		this.id = id;
		this.description = description;
		this.source = source;
		this.sender = sender;
	}

	public int getId() {
		return id;
	}

	public TSource getSource() {
		return source;
	}

	@Override
	public String toString() {
		return "[" + id + "] " + description;
	}
}
