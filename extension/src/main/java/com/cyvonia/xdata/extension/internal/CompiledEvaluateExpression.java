/*
 * Builds an expression whose value is read under its own result key, and lets a value be written
 * back only when the tree's root is an assignable formula node. assign checks isAssignable first,
 * reporting an error and returning false otherwise, then resolves the root node's data ID for the
 * given context and passes the value to QueryUtil.assignValue.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;

/**
 * An expression whose value can be read, and written back when its root is an assignable formula
 * node.
 */
public class CompiledEvaluateExpression extends CompiledExpression implements IRelyingTarget {

	CompiledEvaluateExpression(IFormulaSource source, Node mainNode, IQueryBlock belone) {
		super(source, mainNode, belone);
	}

	@Override
	protected String createResultID() {
		// Unlike check IDs, no template index or block is added; e.g. expression E gives
		// EVALUATE("E") after the prefix.
		StringBuilder builder = this.newResultIDBuilder();
		builder.append("EVALUATE(\"");
		builder.append(this.getFormulaExpression());
		builder.append("\")");
		return builder.toString();
	}

	/** 赋值 */
	public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context, IMessageMonitor monitor) {
		if (!this.isAssignable()) {
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE, "无法进行赋值操作，公式[" + this.getSource().getFormula() + "]不能作为赋值目标。", value, this, monitor);
			return false;
		}
		// The cast holds because isAssignable returns true only for an IFormulaAdaptor root.
		IFormulaNode fn = ((IFormulaAdaptor) this.getAstRoot()).getFormulaNode();
		return QueryUtil.assignValue(this.getRealID(fn.getDataID(), context), value, context, monitor);
	}

	@Override
	public boolean isAssignable() {
		// Any other root, such as an operator or constant, cannot be assigned.
		if (this.getAstRoot() instanceof IFormulaAdaptor) {
			return ((IFormulaAdaptor) this.getAstRoot()).getFormulaNode().isAssignable();
		}
		return false;
	}

}
