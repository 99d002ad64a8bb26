/*
 * Expression that always yields one fixed undefined value, created once by the default data
 * factory from a name and a data type. It is constant and static, and it refuses assignment by
 * reporting an execution error and returning false. Two instances are equal when their undefined
 * values are equal. dispose only drops the value, after which isDisposed reports true.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 代表不确定结果的公式类。
 *
 */
public class UndefinedExpression implements IExpression {
	/**
	 * Shared instance with a null name, so its value takes the name of IDataValue.UNDEFINED.
	 */
	public static final UndefinedExpression INSTANCE = new UndefinedExpression(null, 0);

	private IDataValue undefinedValue;
	
	public UndefinedExpression(String name, int dataType) {
		// A null name falls back to the name of IDataValue.UNDEFINED, so new
		// UndefinedExpression(null, t) gets the same name as INSTANCE.
		undefinedValue = DefaultDataFactory.getDefault().getUndefined(name != null ? name
				: IDataValue.UNDEFINED.getName(), dataType);
	}
	
	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,
			IMessageMonitor monitor) {
		// 无需实现
	}

	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context,
			IMessageMonitor monitor) throws ProblemException {		
		// The context is ignored; every call returns the same value object.
		return undefinedValue;
	}

	@Override
	public <TContextData> boolean assign(IDataValue value,
			IDataContext<TContextData> context, IMessageMonitor monitor) {
		String errMsg = "无法执行赋值操作，UNDEFINED不能作为赋值目标。";
		ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE,
				ProblemConstants.ERROR_NOT_ASSIGNABLE, errMsg, value, this, monitor);
		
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
		// 静态的是常量。
		return true;
	}

	@Override
	public int getResultType() {		
		return undefinedValue.getType();
	}

	@Override
	public boolean equals(IComputable other) {
		if(this == other) {
			return true;
		}
		
		if(other instanceof UndefinedExpression) {
			return ((UndefinedExpression)other).undefinedValue.equals(undefinedValue);
		}
		
		return false;
	}

	@Override
	public void dispose() {
		if(undefinedValue != null) {
			undefinedValue = null;
		}
	}

	public boolean isDisposed() {
		if(undefinedValue == null) {
			return true;
		}
		
		return false;
	}	
}
