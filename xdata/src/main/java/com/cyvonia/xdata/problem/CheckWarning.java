package com.cyvonia.xdata.problem;

import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.AbstractProblem;

/**
 * Warning counterpart of CheckError: same kind 7 and business flag; only isError returning false
 * tells them apart.
 */
public class CheckWarning extends AbstractProblem<ICompiledExpression<?>> {

	private final String data;
	
	/**
	 * 构造检查警告 
	 * @param id 警告编码
	 * @param description 警告描述
	 * @param data 公式描述
	 * @param source 公式
	 * @param sender 警告发送者
	 */
	public CheckWarning(int id, String description, String data, ICompiledExpression<?> source, Object sender) {
		super(id, description, source, sender);
		this.data = data;
	}

	public int getKind() {
		return XData.PROBLEM_KIND_CHECK;
	}

	public boolean isError() {
		return false;
	}

	public boolean isBusiness() {
		return true;
	}
	
	public String getData() {
		return this.data;
	}

}
