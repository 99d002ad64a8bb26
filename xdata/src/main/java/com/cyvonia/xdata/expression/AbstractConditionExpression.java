/*
 * Base for boolean condition expressions. Its static and instance and/or/not helpers build
 * CombinedExpression and NotExpression trees, and not(not(x)) collapses back to x.
 * computeCondition turns the result of compute into a plain boolean that only a Boolean TRUE
 * payload satisfies. These conditions report BOOLEAN as their result type and reject assignment.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 抽象的条件表达式
 */

public abstract class AbstractConditionExpression implements IConditionExpression
{


	/**
	 * 创建组合表达式，值为AND(one, other)
	 * @param one
	 * @param other
	 * @return
	 */
	
	public static IConditionExpression and(IConditionExpression one, IConditionExpression other)
	{
		// The constructor flag is true for AND; each operand is added in call order.
		CombinedExpression ce = new CombinedExpression(true);
		ce.add(one);
		ce.add(other);
		
		return ce;
	}

	/**
	 * 创建组合表达式，值为OR(one, other)
	 * @param one
	 * @param other
	 * @return
	 */
	
	public static IConditionExpression or(IConditionExpression one, IConditionExpression other)
	{
		// Same shape as and, with the flag false to mean OR.
		CombinedExpression ce = new CombinedExpression(false);
		ce.add(one);
		ce.add(other);
		
		return ce;
	}
	
	/**
	 * 创建一个非表达式<br/>
	 * 简化功能上，如果参数是NotExpression，则返回内部的表达式就是结果
	 * @param one
	 * @return
	 */
	
	public static IConditionExpression not(IConditionExpression one)
	{
		// Unwrapping avoids nesting: not(not(x)) returns x itself rather than a new object.
		if (one instanceof NotExpression) {
			//两次取反，等于原始值
			return ((NotExpression) one).getSourceExpression();
		}
		
		return new NotExpression(one);
	}
	
	//*************************************************************************************************
	/**
	 * 方法在自己的语义结果上产生一个与指定的参数条件语义的AND结果
	 * (参见：<code>AbstractConditionExpression.and(one, other)</code>)
	 * @param other
	 * @return
	 */
	
	public IConditionExpression and(IConditionExpression other)
	{
		return AbstractConditionExpression.and(this,other);
	}
	
	/**
	 * 方法在自己的语义结果上产生一个与指定的参数条件语义的OR结果
	 * (参见：<code>AbstractConditionExpression.or(one, other)</code>)
	 * @param other
	 * @return
	 */
	
	public IConditionExpression or(IConditionExpression other)
	{
		return AbstractConditionExpression.or(this,other);
	}
	
	/**
	 * 产生逻辑语义与自己相反的表达式。<br/>
	 * 默认实现是创建一个NotExpression对象
	 * @return
	 */
	
	public IConditionExpression not()
	{
		return AbstractConditionExpression.not(this);
	}
	
	/**
	 * @see com.cyvonia.xdata.IConditionExpression#computeCondition(com.cyvonia.xdata.IDataContext, IMessageMonitor)
	 */
	
	public <TContextData> boolean computeCondition(IDataContext<TContextData> context,IMessageMonitor monitor) throws ProblemException
	{
		IDataValue value = compute(context,monitor);
		// A null result, a null-kind value, or any payload other than Boolean.TRUE gives false, so
		// Long 1 and "true" both count as false.
		return  value != null && !value.isNull() && Boolean.TRUE.equals(value.getValue());
	}
	
	/**
	 * 默认不进行遍历
	 */
	
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data)
	{
		//不允许遍历
	}
	
	/**
	 * @see com.cyvonia.xdata.IExpression#getResultType()
	 */
	
	public int getResultType()
	{
		return XData.DATA_TYPE_BOOLEAN;
	}
	
	/**
	 * 默认不允许赋值
	 */
	
	public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context,IMessageMonitor monitor)
	{
		ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE
				, "无法进行赋值操作，表达式["+ this.toString() + "]不允许被赋值。", value, this,monitor);
		return false;
	}
	
	/**
	 * 内部条件表达式特征上不允许被赋值
	 */
	
	public boolean isAssignable()
	{
		return false;
	}
}
