/*
 * Records a runtime warning, with an optional causing Throwable, that shares the execute kind with
 * ExecuteError and, like it, is not a business problem.
 */
package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.AbstractProgramProblem;

public class ExecuteWarning extends AbstractProgramProblem<Object> {

	public ExecuteWarning(int id, String description, Object source, Object sender) {
		super(id, description, source, sender);
	}

	public ExecuteWarning(int id, String description, Throwable causeBy, Object source, Object sender) {
		super(id, description, causeBy, source, sender);
	}

	public int getKind() {
		return XData.PROBLEM_KIND_EXECUTE;
	}

	/**
	 * Returning false here is the only difference from ExecuteError.
	 */
	public boolean isError() {
		return false;
	}

	public boolean isBusiness() {
		return false;
	}

}
