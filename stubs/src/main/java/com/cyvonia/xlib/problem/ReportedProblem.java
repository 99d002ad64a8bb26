// Stand-in for the outside library com.cyvonia.xlib: thrown when a monitor refused a problem.
package com.cyvonia.xlib.problem;

import com.cyvonia.xlib.IProblem;

public class ReportedProblem extends Reported {

	private static final long serialVersionUID = 1L;

	private final IProblem problem;

	public ReportedProblem(IProblem problem) {
		super(String.valueOf(problem), null);
		this.problem = problem;
	}

	public IProblem getProblem() {
		return problem;
	}
}
