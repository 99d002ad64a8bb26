/*
 * Wraps an IFormulaNode as a DynamicDataNode so it can sit inside a parsed expression tree.
 * Evaluation pulls the data context and message monitor out of the engine's DataContext, lets the
 * wrapped node compute, and converts the resulting IDataValue to the engine's AbstractData. Type,
 * static and constant queries, text building, equality and adaptor lookups are all forwarded to
 * the same node. dispose releases the node and leaves the adaptor unusable.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.parsing.LocalParser;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.xdata.DataType;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 公式节点适配器
 *
 */
public class FormulaNodeAdaptor<TNode extends IFormulaNode> extends DynamicDataNode implements IFormulaAdaptor{
	
	/**
	 * 构造函数
	 * @param formulaNode 适配的公式节点
	 */
	public FormulaNodeAdaptor(TNode formulaNode) {
		// A null node is rejected because the other methods dereference formulaNode.
		if (formulaNode == null)
			throw new IllegalArgumentException("formulaNode");
		this.formulaNode = formulaNode;
	}
	
	/**
	 * 公式节点
	 */
	protected TNode formulaNode;
	
	public AbstractData computeResult(DataContext context)
			throws ExpressionException {
		IDataContext<?> dataContext = null;
		// Both lookups only work when the engine context is IAdaptable; otherwise dataContext
		// stays null and is passed to compute as it is.
		if (context instanceof IAdaptable) {
			dataContext = ((IAdaptable)context).getAdaptor(IDataContext.class);
		}
		IMessageMonitor monitor = null;
		if (context instanceof IAdaptable)
			monitor = ((IAdaptable)context).getAdaptor(IMessageMonitor.class);
		// A NullQueryMonitor is used when none is found, so compute and error reporting always get
		// a non-null monitor.
		if (monitor == null)
			monitor = new NullQueryMonitor();
		IDataValue result = null;
		try {
			result = this.formulaNode.compute(dataContext, monitor);
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(), monitor);
		}
		return this.getFormulaData(result);
	}
	
	/**
	 * 获得执行结果
	 * @param result 计算结果
	 * @return 公式解析套件的执行结果
	 * @throws DataTypeError 转换结果类型失败时
	 */
	protected AbstractData getFormulaData(IDataValue result)
			throws DataTypeError {
		return FormulaUtil.getFormulaData(result);
	}

	protected void build(StringBuffer buffer, Translator translator)
			throws ExpressionException {
		// The translator gets the first chance to render this node; only when it declines is the
		// node written as its data ID, or, with no ID, as its own expression text.
		if (!translator.translate(buffer, this)) {
			String dataID = this.formulaNode.getDataID();
			if (dataID != null) {
				buffer.append(dataID);
			}
			else {
				StringBuilder sb = new StringBuilder();
				this.formulaNode.buildExpression(sb);
				buffer.append(sb.toString());
			}
		}
	}
	
	public boolean assignTest() {
		return this.formulaNode.isAssignable();
	}

	public void assignData(DataContext context, AbstractData newValue)
			throws ExpressionException {
		throw new UnsupportedOperationException("不能直接赋值");
	}

	@Override
	public TNode getFormulaNode() {
		return this.formulaNode;
	}

	public int getResultType() {
		return DataType.simpleCode(this.formulaNode.getResultType());
	}
	
	public LocalParser getPriorityParser() {
		return null;
	}

	public boolean hasRowValue() {
		return !this.formulaNode.isStatic();
	}
	
	public boolean hasDynamicDataNode() {
		return !this.formulaNode.isConstant();
	}

	@Override
	public String toString() {
		return this.formulaNode.toString();
	}
	
	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// Class equality is exact, so asking for a subtype or supertype of IFormulaNode or
		// IComputable falls through to the superclass.
		if (IFormulaNode.class.equals(clazz))
			return (TAdaptor)this.formulaNode;
		else if (IComputable.class.equals(clazz))
			return (TAdaptor)this.formulaNode;
		else
			return super.getAdaptor(clazz);
	}

	@Override
	public boolean equals(Object obj) {
		// Any IFormulaAdaptor counts as equal when its formula node equals this one, which matches
		// hashCode, computed from the node alone.
		if (this == obj)
			return true;
		else if (obj instanceof IFormulaAdaptor)
			return ((IFormulaAdaptor)obj).getFormulaNode()
					.equals(this.formulaNode);
		else
			return super.equals(obj);
	}

	@Override
	public int hashCode() {
		return this.formulaNode.hashCode();
	}

	public void dispose() {
		if (this.formulaNode != null)
			this.formulaNode.dispose();
		// After this, formulaNode is null and isDisposed reports true; the methods that forward to
		// the node need it non-null.
		this.formulaNode = null;
	}

	public boolean isDisposed() {
		if (this.formulaNode == null)
			return true;
		return false;
	}
}
