package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.AbstractProblem;

/**
 * 检查错误
 * 
 *
 */
public class CheckError extends AbstractProblem<ICompiledExpression<?>> {

	private final String data;
	
	/**
	 * 构造检查错误 
	 * @param id 错误编码
	 * @param description 错误描述
	 * @param data 公式描述
	 * @param source 公式
	 * @param sender 错误发送者
	 */
	public CheckError(int id, String description, String data, ICompiledExpression<?> source, Object sender) {
		super(id, description, source, sender);
		this.data = data;
	}

	/**
	 * Same kind as CheckWarning; isError returning true is the only thing that separates this
	 * error from the warning.
	 */
	public int getKind() {
		return XData.PROBLEM_KIND_CHECK;
	}

	public boolean isError() {
		return true;
	}

	public boolean isBusiness() {
		return true;
	}
	
	/**
	 * 公式定义
	 * @return 公式定义
	 */
	public String getData() {
		return this.data;
	}

}
