/*
 * Base for preexecute items that carry an order number set from outside. Subclasses supply only
 * their text through getExpressionString, which toString returns. Evaluation yields
 * IDataValue.NULL, assignment returns false, and equality is identity.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IPreexecutable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 预处理项表达式
 * 
 */
public abstract class PreexecuteExpression extends AbstractValueExpression implements IPreexecutable {

	/**
	 * Defaults to 0 until setOrderNumber is called.
	 */
	private long orderNumber;
	
	@Override
	public long getOrderNumber() {
		return orderNumber;
	}
	
	/**
	 * 设置预处理项虚机序号
	 * @param orderNumber 虚拟机序号
	 */
	public void setOrderNumber(long orderNumber){
		this.orderNumber = orderNumber;
	}
	
	@Override
	public boolean equals(IComputable other) {
		// Two items are equal only when they are the same object, whatever their order numbers.
		if (other == this){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public int getResultType() {
		return 0;
	}
	
	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
		return IDataValue.NULL;
	}
	
	/**
	 * 获取表达式字符串
	 * @return 表达式字符串
	 */
	protected abstract String getExpressionString();
	
	
	@Override
	public String toString() {
		return getExpressionString();
	}
	
	@Override
	public boolean isAssignable() {
		return false;
	}
	
	@Override
	public <TContextData> boolean assign(IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		// No problem is reported to the monitor; the call just returns false.
		return false;
	}
	
	/**
	 * No state is released, so dispose does nothing and isDisposed stays false.
	 */
	@Override
	public void dispose() {
	}
	
	public boolean isDisposed() {
		return false;
	}

}
