package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.AbstractProgramProblem;

/**
 * Same kind and business flag as ProgramError; only isError differs.
 */
public class ProgramWarning extends AbstractProgramProblem<Object> implements IProblem {

	/**
	 * 构造一个程序警告
	 * @param id 警告编码
	 * @param description 警告文本
	 * @param source 警告相关数据,如:数组下标,字段名等
	 * @param sender 警告发送者 
	 */
	public ProgramWarning(int id, String description, Object source, Object sender) {
		// The source may be any related datum, such as an array index or field name, not
		// necessarily a formula.
		super(id, description, source, sender);
	}

	/**
	 * 构造一个程序警告
	 * @param id 警告编码
	 * @param description 警告文本
	 * @param causeBy 导致此错误的异常 
	 * @param source 警告相关数据,如:数组下标,字段名等
	 * @param sender 警告发送者
	 */
	public ProgramWarning(int id, String description, Throwable causeBy, Object source, Object sender) {
		super(id, description, causeBy, source, sender);
	}

	public int getKind() {
		return XData.PROBLEM_KIND_PROGRAM;
	}

	public boolean isError() {
		return false;
	}
	
	public boolean isBusiness() {
		return false;
	}

}
