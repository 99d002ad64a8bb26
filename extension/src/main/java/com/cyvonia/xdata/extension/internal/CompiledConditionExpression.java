/*
 * Wraps a formula used as a condition, computed through the base expression. It counts as true
 * only when the value is non-null, not a null value, and equal to Boolean.TRUE. Its result ID is
 * CONDITION("formula") plus an optional suffix. and, or and not delegate to the
 * AbstractConditionExpression combinators.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.expression.AbstractConditionExpression;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

public class CompiledConditionExpression extends CompiledExpression implements IConditionExpression {

	/** 结果ID后缀 */
	private String subfix;
	
	CompiledConditionExpression(IFormulaSource source, Node mainNode, IQueryBlock belone) {
		super(source, mainNode, belone);
	}
	
	/**
	 * The suffix lets two conditions with the same formula text have different result IDs.
	 */
	CompiledConditionExpression(IFormulaSource source, Node mainNode, String subfix, IQueryBlock belone) {
		super(source, mainNode, belone);
		this.subfix = subfix;
	}

	/**
	 * Example: with suffix #2 the ID is the builder's prefix followed by CONDITION("x>0")#2;
	 * without a suffix it ends at the closing parenthesis.
	 */
	@Override
	protected String createResultID() {
		StringBuilder builder = this.newResultIDBuilder();
		builder.append("CONDITION(\"");
		builder.append(this.getFormulaExpression());
		builder.append("\")");
		if (this.subfix != null) {
			builder.append(this.subfix);
		}
		return builder.toString();
	}

	@Override
	public IConditionExpression and(IConditionExpression other) {
		return AbstractConditionExpression.and(this, other);
	}

	@Override
	public IConditionExpression or(IConditionExpression other) {
		return AbstractConditionExpression.or(this, other);
	}

	@Override
	public IConditionExpression not() {
		return AbstractConditionExpression.not(this);
	}

	/**
	 * Any non-Boolean value, such as the number 1 or the string "true", yields false.
	 */
	@Override
	public <TContextData> boolean computeCondition(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
		IDataValue value = this.compute(context, monitor);
		return value != null && !value.isNull() && Boolean.TRUE.equals(value.getValue());
	}

}
