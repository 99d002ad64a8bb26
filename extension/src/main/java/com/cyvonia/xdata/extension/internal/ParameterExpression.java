/*
 * Exposes one function parameter, backed by an expression-engine Node, as a value expression.
 * Constant, static and result type are read from the node, and compute evaluates the node and
 * wraps its AbstractData in an IDataValue named after the parameter. Assignment is refused with a
 * reported error, and equality looks only at the parameter.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataValue;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.expression.AbstractValueExpression;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

/**
 * 表达式参数句柄
 *
 */
public class ParameterExpression extends AbstractValueExpression  {
	private Node node;
	private IFormulaFunction.IParameter parameter;

	/**
	 * 构造函数
	 * @param node 对应函数特定参数的节点
	 * @param parameter 函数参数
	 */
	public ParameterExpression(Node node, IFormulaFunction.IParameter parameter) {
		
		// Only the parameter is checked. The node is dereferenced by isConstant, isStatic,
		// getResultType and compute, so it must also be non-null.
		if (parameter == null)
			throw new IllegalArgumentException("parameter");
		this.node = node;
		this.parameter = parameter;
	}
	
	public boolean isConstant() {
		return !this.node.hasDynamicDataNode();
	}

	public boolean isStatic() {
		return !this.node.hasRowValue();
	}

	public int getResultType() {
		return ExtensionDataType.getDataType((short)this.node.getResultType());
	}

	public <TContextData> IDataValue compute(IDataContext<TContextData> context,
			IMessageMonitor monitor)
			throws ProblemException {
		try {
			// With no context, the default data factory builds the value, and createDataContext
			// receives the null context as it is.
			IDataFactory df = context != null ? context.getDataFactory() : DefaultDataFactory.getDefault();
			AbstractData data = this.node.computeResult(this.createDataContext(context, monitor));
			// A null engine result becomes a void-typed null named after the parameter. A data
			// type code of 15 takes a branch that passes null as the value and no comparator.
			// Anything else passes the object value and the data's comparator.
			if (data == null)
				return df.getNull(this.parameter.getName(), XData.DATA_TYPE_VOID);
			else if(data.dataType == 15) {
				return df.getValue(this.parameter.getName(), ExtensionDataType.getDataType((short) data.dataType), null);
			} else {
				return df.getValue(
					this.parameter.getName(), ExtensionDataType.getDataType((short) data.dataType),
					data.getAsObject(), data.comparator);
			}
		} catch (ExpressionException e) {
			if (XData.DEBUG) {
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			}
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, e.getMessage(), this.parameter, e, this, monitor);
			return DataValue.NULL;
		}
	}
	
	/**
	 * 创建数据上下文
	 * @param context 数据库运算上下文
	 * @param monitor 问题异常监听器 
	 * @return DataContext
	 */
	protected <TContextData> DataContext createDataContext(
			IDataContext<TContextData> context, IMessageMonitor monitor) {
		return CompiledExpression.createDefaultDataContext(context, monitor);
	}
	
	public <TContextData> boolean assign(IDataValue value,
			IDataContext<TContextData> context, IMessageMonitor monitor) {
		ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE, 
				new StringBuilder("无法进行赋值操作，函数[")
				.append(this.parameter.getName()).append("]的节点不是可以赋值的对象。")
				.toString(), value, this
				, monitor);
		return false;
	}

	public boolean isAssignable() {
		return false;
	}
	
	public boolean equals(IComputable other) {
		if (other == this)
			return true;
		else if (other instanceof ParameterExpression){
			// Two parameter expressions are equal when their parameters are equal, even if their
			// nodes differ.
			return((ParameterExpression)other).parameter.equals( this.parameter);
		}
		else
			return false;
	}

	public void dispose() {
		if (this.node != null)
			this.node = null;
		this.parameter = null;
	}

	public boolean isDisposed() {
		if (this.node == null)
			return true;
		return false;
	}
}
