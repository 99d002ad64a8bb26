/*
 * Provides one shared expression that always computes to DataValue.NULL and has the null data
 * type. It is constant and static, cannot be assigned, and is never disposed. The private
 * constructor makes INSTANCE the only instance, so equality is identity.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataValue;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * NULL表达式<br>
 * 保证不为null值
 * 
 * 
 */
public class NullExpression implements IExpression {

	/**
	 * NULL表达式的唯一单体
	 */
	public final static NullExpression INSTANCE = new NullExpression();
	
	private NullExpression(){}
	
	/**
	 * There are no children, so visitors see nothing.
	 */
	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor) {
	}

	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
		return DataValue.NULL;
	}

	@Override
	public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context, IMessageMonitor monitor) {
		// Reports ERROR_NOT_ASSIGNABLE through the monitor and returns false rather than throwing.
		ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE, "无法执行赋值操作，NULL不能作为赋值目标。", value, this, monitor);
		return false;
	}

	@Override
	public boolean isAssignable() {
		return false;
	}
	
	@Override
	public boolean isConstant() {
		return true;
	}
	
	@Override
	public boolean isStatic() {
		return true;
	}
	
	@Override
	public int getResultType() {
		return XData.DATA_TYPE_NULL;
	}
	
	@Override
	public boolean equals(IComputable other) {
		if (this==other){
			return true;
		}
		// Only the singleton equals itself.
		return false;
	}

	/**
	 * There is nothing to release, so the singleton stays usable and isDisposed reports false.
	 */
	@Override
	public void dispose() {
	}

	public boolean isDisposed() {
		return false;
	}
}
