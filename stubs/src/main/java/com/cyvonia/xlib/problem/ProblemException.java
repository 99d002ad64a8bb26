// Stand-in for the outside library com.cyvonia.xlib: an exception that carries a problem.
package com.cyvonia.xlib.problem;

import com.cyvonia.xlib.IProblem;

public class ProblemException extends Exception {

	private static final long serialVersionUID = 1L;

	private final IProblem problem;

	public ProblemException(IProblem problem) {
		this(problem, String.valueOf(problem), null);
	}

	public ProblemException(IProblem problem, String message, Throwable cause) {
		super(message, cause);
		this.problem = problem;
	}

	public IProblem getProblem() {
		return problem;
	}
}
