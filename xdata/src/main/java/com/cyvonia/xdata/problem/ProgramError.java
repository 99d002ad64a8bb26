package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.AbstractProgramProblem;

/**
 * Shares kind 1 with ProgramWarning and, like the execute problems, is not a business problem;
 * isError is the only difference from the warning.
 */
public class ProgramError extends AbstractProgramProblem<Object> implements IProblem {

	/**
	 * 构建编程错误
	 * @param id 错误编码
	 * @param description 错误文本
	 * @param source 关联对象
	 * @param sender 错误发送者
	 */
	public ProgramError(int id, String description, Object source, Object sender) {
		super(id, description, source, sender);
	}

	/**
	 * 构建编程错误
	 * @param id 错误编码
	 * @param description 错误文本
	 * @param causeBy 导致此错误的异常
	 * @param source 关联对象
	 * @param sender 错误发送者
	 */
	public ProgramError(int id, String description, Throwable causeBy, Object source, Object sender) {
		super(id, description, causeBy, source, sender);
	}

	public int getKind() {
		return XData.PROBLEM_KIND_PROGRAM;
	}

	public boolean isError() {
		return true;
	}
	
	public boolean isBusiness() {
		return false;
	}

}
