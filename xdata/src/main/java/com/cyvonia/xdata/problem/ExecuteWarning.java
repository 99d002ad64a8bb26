package com.cyvonia.xdata.problem;

import com.cyvonia.xlib.problem.AbstractProgramProblem;

public class ExecuteWarning extends AbstractProgramProblem<Object> {

	/**
	 * The object argument is named target here but is passed on as the source, the same as in
	 * ExecuteError.
	 */
	public ExecuteWarning(int id, String description, Object target, Object sender) {
		super(id, description, target, sender);
	}

	public ExecuteWarning(int id, String description, Throwable causeBy, Object source, Object sender) {
		super(id, description, causeBy, source, sender);
	}

	public int getKind() {
		return 5;
	}

	public boolean isError() {
		return false;
	}

	public boolean isBusiness() {
		return false;
	}

}
