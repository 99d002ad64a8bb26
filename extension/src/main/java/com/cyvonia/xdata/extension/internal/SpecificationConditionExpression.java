/*
 * Adapts a condition node owned by an IAccessableFormulaNode into a compiled condition expression.
 * Source and query block are passed to the superclass as null and read from the owner instead, and
 * compute goes straight to realCompute.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 规则过滤条件计算适配器。
 * 用于将<code>IComputable</code>实例"适配"到<code>IConditionExpression</code>。
 * 
 */
public class SpecificationConditionExpression extends CompiledConditionExpression {
	
	private IAccessableFormulaNode owner;
	
	/**
	 * 构造函数
	 *
	 * @param owner 所属公式节点
	 * @param mainNode 条件的主节点
	 */
	SpecificationConditionExpression(IAccessableFormulaNode owner, Node mainNode) {
		super(null, mainNode, null);
		this.owner = owner;
	}

	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor)
			throws ProblemException {
		return this.realCompute(context, monitor);
	}

	@Override
	public IQueryBlock getBelone() {
		return this.owner.getBelone();
	}
	
	@Override
	public IFormulaSource getSource() {
		return this.owner.getSource();
	}
	
	/**
	 * @return the owner
	 */
	public IAccessableFormulaNode getOwner() {
		return this.owner;
	}
	
	@Override
	protected String createResultID() {
		// The ID is the condition's expression text tagged with the owner's data ID. For example,
		// it becomes SpecCond("x>0")@D1 when the expression reads x>0 and the owner's ID is D1,
		// after whatever prefix newResultIDBuilder starts with.
		StringBuilder sb = this.newResultIDBuilder();
		sb.append("SpecCond(\"");
		sb.append(this.getFormulaExpression());
		sb.append("\")@");
		sb.append(this.owner.getDataID());
		return sb.toString();
	}

}
