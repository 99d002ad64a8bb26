/*
 * Computes a given node under the data ID fixed at construction by handing both, with itself as
 * the computing unit, to CompiledExpression.computeNode. Both constructor arguments must be
 * non-null. It always reports itself static, and equals never matches another computable, not even
 * itself.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * <p>函数节点的转向计算单元。</p>
 * 
 */
public class RedirectComputeUnit implements IComputable {
	private String dataID;
	private Node node;
	
	/**
	 * 构造<code>RedirectComputeUnit</code>实例。
	 * 
	 * @param dataID java.lang.String 重写的ID。
	 * @param node com.cyvonia.expression.nodes.Node 实际计算的节点。
	 */
	public RedirectComputeUnit(String dataID, Node node) {
		if (dataID == null)
			throw new NullPointerException("dataID");
		if (node == null)
			throw new NullPointerException("node");
		
		this.dataID = dataID;
		this.node = node;
	}

	@Override
	public <TContextData> IDataValue compute(
			IDataContext<TContextData> context,	IMessageMonitor monitor)
			throws ProblemException {
		return CompiledExpression.computeNode(node, this.dataID, context, this, monitor);
	}

	/**
	 * 始终视为与其他计算单元不相等。
	 */
	public boolean equals(IComputable other) {
		return false;
	}

	public boolean isStatic() {
		return true;
	}
}
