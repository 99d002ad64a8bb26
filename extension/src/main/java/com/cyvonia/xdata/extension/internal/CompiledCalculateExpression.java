/*
 * Represents a compiled assignment made of a target node and a main expression node whose value is
 * assigned to it, optionally tagged with a template index and a block ID. Its text form,
 * description and result ID are all built from the target and main trees. The assignment target is
 * set after construction and is exposed through getAdaptor as IAssignable.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IAssignable;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.formula.ICompiledCalculateExpression;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.utils.ExceptionUtils;

public class CompiledCalculateExpression extends CompiledExpression implements ICompiledCalculateExpression<Node>, IRelyingTarget {
	
	private final Node targetNode;
	private final int templateIndex;
	private final String blockId;
	/**
	 * Set only through setAssignTarget; until then, getAdaptor(IAssignable.class) returns null.
	 */
	private IFormulaNode assignTarget;
	
	CompiledCalculateExpression(int templateIndex, IFormulaSource source, Node targetNode, Node mainNode, IQueryBlock belone) {
		super(source, mainNode, belone);
		this.targetNode = targetNode;
		this.templateIndex = templateIndex;
		blockId = null;
	}
	
	CompiledCalculateExpression(int templateIndex, String blockId, IFormulaSource source, Node targetNode, Node mainNode,
			IQueryBlock belone) {
		super(source, mainNode, belone);
		this.targetNode = targetNode;
		this.templateIndex = templateIndex;
		this.blockId = blockId;
	}
	
	@Override
	public IFormulaNode getAssignTarget() {
		return assignTarget;
	}
	
	@Override
	public void setAssignTarget(IFormulaNode target) {
		this.assignTarget = target;
	}
	
	@Override
	public <TContextData> void getDescription(StringBuilder buffer, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Writes the target in quotes, then 赋值为, then the quoted expression text that the base
		// class produces.
		FormulaDescriptionBuilder<?> builder = new FormulaDescriptionBuilder<>();
		buffer.append("“");
		targetNode.accept(builder, buffer, monitor);
		buffer.append("” 赋值为 “");
		super.getDescription(buffer, context, monitor);
		buffer.append("”");
	}
	
	@Override
	protected String tryCreateExpression(ICompileContext<?> context, IMessageMonitor monitor) {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(getTargetNode().toString(FormulaUtil.TRANSLATOR));
			sb.append(" = ");
			sb.append(this.getAstRoot().toString(FormulaUtil.TRANSLATOR));
			return sb.toString();
		}catch(Exception e) {
			if (XData.DEBUG)
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
		}
		return null;
	}
	
	public Node getTargetNode() {
		return targetNode;
	}
	
	public int getTemplateIndex() {
		return templateIndex;
	}
	
	@Override
	protected String createResultID() {
		// For example, template index 2, formula expression A = B and block b1 append
		// CALCULATE[2]("A = B")[b1]. A negative index or a null block drops its bracket.
		StringBuilder builder = newResultIDBuilder();
		builder.append("CALCULATE");
		if (this.templateIndex >= 0) {
			builder.append("[").append(this.templateIndex).append(']');
		}
		builder.append("(").append("\"").append(this.getFormulaExpression()).append("\")");
		if (this.blockId != null) {
			builder.append('[').append(this.blockId).append(']');
		}
		return builder.toString();
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		if (IAssignable.class.equals(clazz)) {
			return (TAdaptor) assignTarget;
		}
		return super.getAdaptor(clazz);
	}
	
}
