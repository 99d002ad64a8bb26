/*
 * Describes one compile problem in a formula source, found by code that is not shown. It holds the
 * start and stop positions of the offending text, plus the id, description, source and sender that
 * the base problem stores.
 */
package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.ICompileProblem;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.AbstractProblem;

public class CompileError extends AbstractProblem<IFormulaSource> implements ICompileProblem {

	private final int startPos;

	private final int stopPos;

	/**
	 * The positions are stored as given. No range or order check is made, so callers must pass a
	 * sensible span.
	 */
	public CompileError(int id, String description, IFormulaSource source, int startPos, int stopPos, Object sender) {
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
	 * It counts as a hard error of the compile kind and as a business problem.
	 */
	public boolean isError() {
		return true;
	}

	public boolean isBusiness() {
		return true;
	}

}
