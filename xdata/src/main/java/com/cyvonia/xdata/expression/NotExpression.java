/*
 * Negates a condition expression. compute evaluates the wrapped condition and, if it yields a
 * non-null value, builds a new boolean value with the same name from the context's data factory.
 * Static, constant, visiting and equality all defer to the wrapped condition.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 非表达式
 * 
 */
public class NotExpression extends AbstractConditionExpression {

	/**
	 * Wrapped condition, non-null from construction until dispose.
	 */
	private IConditionExpression conditionExp;
	
	/**
	 * 构建非表达式
	 * @param conditionExp 条件表达式
	 */
	public NotExpression(IConditionExpression conditionExp){
		if (conditionExp == null){
			throw new IllegalArgumentException("conditionExp");
		}
		this.conditionExp = conditionExp;
	}
	
	/**
	 * 获取条件表达式
	 * @return 条件表达式
	 */
	public IConditionExpression getSourceExpression(){
		return this.conditionExp;
	}
	
	@Override
	public boolean isStatic() {
		return this.conditionExp.isStatic();
	}
	
	@Override
	public boolean isConstant() {
		return this.conditionExp.isConstant();
	}
	
	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
		IDataValue value = this.conditionExp.compute(context, monitor);
		// A null result or a null value is passed through unchanged, so NOT of an unknown stays
		// unknown.
		if (value != null && !value.isNull()){
			// Any value other than Boolean.TRUE negates to true. For example, TRUE gives false,
			// while FALSE or a non-boolean object gives true.
			value = context.getDataFactory().getValue(value.getName(), XData.DATA_TYPE_BOOLEAN, Boolean.valueOf(!Boolean.TRUE.equals(value.getValue())));
		}
		return value;
	}

	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor) {
		// The child is visited with kind 0.
		if (visitor.enterChild(0, this.conditionExp, this, data, monitor)){
			this.conditionExp.accept(visitor, data,monitor);
			visitor.exitChild(0, this.conditionExp, this, data, monitor);
		}
	}
	
	@Override
	public String toString() {
		return "NOT "+this.conditionExp.toString();
	}
	
	@Override
	public boolean equals(IComputable other) {
		if (this==other){
			return true;
		}
		if (other instanceof NotExpression){
			return ((NotExpression)other).conditionExp.equals(this.conditionExp);
		} else {
			return false;
		}
	}
	
	@Override
	public void dispose() {
		// Only the reference is dropped, after which isDisposed reports true.
		if (this.conditionExp != null){
			this.conditionExp=null;
		}
	}
	
	public boolean isDisposed() {
		if (this.conditionExp == null){
			return true;
		} else {
			return false;
		}
	}
}
