/*
 * Condition expression whose value is the value of one wrapped expression, so constant, static and
 * compute all defer to it. Visitors see the wrapped expression as child index 0, entered only when
 * enterChild allows it. Equality compares the wrapped expressions. dispose disposes the wrapped
 * expression and drops it, after which isDisposed is true.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 通用条件表达式。从一个表达式中获取值作为条件表达。
 *
 */
public class ValueConditionExpression extends AbstractConditionExpression {
	// 表达式
	private IExpression valueExp;
	
	/**
	 * 构造函数。
	 * @param valueExp 值表达式
	 */
	public ValueConditionExpression(IExpression valueExp) {
		super();
		
		// Null is rejected because every method dereferences the wrapped expression.
		if(valueExp == null) {
			throw new IllegalArgumentException("valueExp");
		}
		
		// 锁定表达式
		this.valueExp = valueExp;
	}
	
	@Override
	public boolean isStatic() {
		return valueExp.isStatic();
	}

	@Override
	public boolean isConstant() {		
		return valueExp.isConstant();
	}

	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context,
			IMessageMonitor monitor) throws ProblemException {		
		return valueExp.compute(context, monitor);
	}

	@Override
	public <TData> void accept(
			IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
		// 是否允许得到子级表达式
		if(visitor.enterChild(0, valueExp, this, data, monitor)) {
			// exitChild runs only after an allowed entry, keeping enter and exit paired for the
			// visitor.
			valueExp.accept(visitor, data, monitor);
			
			visitor.exitChild(0, valueExp, this, data, monitor);
		}			
	}

	@Override
	public boolean equals(IComputable other) {
		if(this == other) {
			return true;
		}
		
		if(other instanceof ValueConditionExpression) {
			return ((ValueConditionExpression)other).valueExp.equals(valueExp);
		}
		
		return false;
	}

	@Override
	public void dispose() {
		if(valueExp != null) {
			valueExp.dispose();
		}
		
		valueExp = null;
	}

	public boolean isDisposed() {
		if(valueExp == null) {
			return true;
		}
		
		return false;
	}
}
