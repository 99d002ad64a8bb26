/*
 * Describes an execute-kind error about any source object. One constructor also records the
 * Throwable that caused it, which the program-problem base keeps.
 */
package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.AbstractProgramProblem;

public class ExecuteError extends AbstractProgramProblem<Object> {

	public ExecuteError(int id, String description, Object source, Object sender) {
		super(id, description, source, sender);
	}

	public ExecuteError(int id, String description, Throwable causeBy, Object source, Object sender) {
		super(id, description, causeBy, source, sender);
	}

	public int getKind() {
		return XData.PROBLEM_KIND_EXECUTE;
	}

	public boolean isError() {
		return true;
	}

	/**
	 * Unlike the compile problems, this is not marked as a business problem.
	 */
	public boolean isBusiness() {
		return false;
	}
}
