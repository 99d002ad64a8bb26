/*
 * Describes a compile warning in a formula source. It holds the start and stop positions of the
 * text, along with the id, description, source and sender that the base problem keeps.
 */
package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.ICompileProblem;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.AbstractProblem;

public class CompileWarning extends AbstractProblem<IFormulaSource> implements ICompileProblem {

	private final int startPos;

	private final int stopPos;

	public CompileWarning(int id, String description, IFormulaSource source, int startPos, int stopPos, Object sender) {
		super(id, description, source, sender);
		this.startPos = startPos;
		this.stopPos = stopPos;
	}

	@Override
	public int getStartPosition() {
		return this.startPos;
	}

	@Override
	public int getStopPosition() {
		return this.stopPos;
	}

	public int getKind() {
		return XData.PROBLEM_KIND_COMPILE;
	}

	/**
	 * Returning false is the only thing that sets this apart from CompileError. The kind, the
	 * business flag and the position fields are all the same.
	 */
	public boolean isError() {
		return false;
	}

	public boolean isBusiness() {
		return true;
	}

}
