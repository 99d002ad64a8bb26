/*
 * Compiles a check formula into a query leaf that passes or fails on the Boolean value of its
 * expression. Its result ID and a separate update ID are built from the template index, formula
 * text and optional block ID. accept registers one RealChecker under the update ID per result ID.
 * When that update runs, it skips if the owning condition is false; otherwise it looks up the
 * already computed result and hands it to realCheck. On failure, each collected data item (the
 * DynamicDataNode leaves of the tree) is re-evaluated and reported as token=value pairs in a
 * CheckError.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.problem.CheckError;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.ArrayList;
import java.util.List;

public class CompiledCheckExpression extends CompiledExpression implements IRelyingTarget, IQueryLeaf {

	/** 模板序号 */
	private final int templateIndex;
	/** 数据项列表 */
	private List<Node> dataItems;
	/** 更新ID */
	private String updateID;
	private String blockId;

	/**
	 * Only a null list triggers the tree walk; an empty non-null list is kept as is, so no items
	 * are collected and the failure text stays empty.
	 */
	CompiledCheckExpression(int templateIndex, String blockId, IFormulaSource source, Node mainNode, List<Node> dataItems, IQueryBlock belone) {
		super(source, mainNode, belone);
		this.dataItems = dataItems;
		this.templateIndex = templateIndex;
		this.blockId = blockId;
		if (dataItems == null) {
			this.generateDataItems(mainNode);
		}
	}

	/**
	 * The list is created lazily, so items can be added even when the constructor got null and the
	 * tree held no dynamic nodes.
	 */
	public void appendDataItem(Node item) {
		if (this.dataItems == null) {
			this.dataItems = new ArrayList<Node>();
		}
		this.dataItems.add(item);
	}

	/**
	 * Walks children depth-first, left to right: a DynamicDataNode is collected and its own
	 * children are not visited, while any other node is recursed into. The root itself is never
	 * tested. For a > b + c with a, b and c dynamic, the items become [a, b, c].
	 */
	private void generateDataItems(Node node) {
		int count = node.getChildCount();
		for (int i = 0; i < count; i++) {
			Node child = node.getChild(i);
			if (child instanceof DynamicDataNode) {
				this.appendDataItem(child);
			} else {
				this.generateDataItems(child);
			}
		}
	}

	public int getTemplateIndex() {
		return templateIndex;
	}

	/**
	 * Returns 0 when no list exists, whereas getDataItem has no such guard and throws on a null
	 * list or an out-of-range index.
	 */
	public int dataItemCount() {
		return this.dataItems != null ? this.dataItems.size() : 0;
	}

	public Node getDataItem(int index) {
		return this.dataItems.get(index);
	}

	/**
	 * Example: template index 2, formula x>0 and block B1 give the builder's prefix followed by
	 * CHECK[2]("x>0")[B1]. A negative index or a null block ID leaves out that bracket part.
	 */
	@Override
	protected String createResultID() {
		StringBuilder builder = this.newResultIDBuilder();
		builder.append("CHECK");
		if (this.templateIndex >= 0) {
			builder.append("[").append(this.templateIndex).append(']');
		}
		builder.append("(\"").append(this.getFormulaExpression()).append("\")");
		if (this.blockId != null){
			builder.append('[').append(blockId).append(']');
		}
		return builder.toString();
	}

	/**
	 * Uses the same layout as createResultID but with DO_CHECK, so the update access and the
	 * result it reads are kept under different IDs.
	 */
	protected String createUpdateID() {
		StringBuilder builder = this.newResultIDBuilder();
		builder.append("DO_CHECK");
		if (this.templateIndex >= 0) {
			builder.append("[").append(this.templateIndex).append(']');
		}
		builder.append("(\"").append(this.getFormulaExpression()).append("\")");
		if (this.blockId != null){
			builder.append('[').append(blockId).append(']');
		}
		return builder.toString();
	}

	/**
	 * Built on the first call and cached, so later calls return the same string.
	 */
	public String getUpdateID() {
		if (this.updateID == null) {
			this.updateID = this.createUpdateID();
		}
		return this.updateID;
	}
	
	protected <TContextData> boolean realCheck(IDataValue result, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// Only a non-null result whose value equals Boolean.TRUE passes; null, false or any
		// non-Boolean value falls through to the failure path.
		if (result != null && Boolean.TRUE.equals(result.getValue())) {
			monitor.debug(0, "公式\"" + this.getSource().getFormula() + "\"审核通过", this);
			return true;
		}
		StringBuilder errorBuffer = new StringBuilder(10);
		// Evaluation errors are reported but not rethrown, so the CheckError below is still raised
		// with whatever pairs were appended before the exception.
		try {
			DataContext dc = this.createDataContext(context, monitor);
			if (this.dataItems != null) {
				for (int i = 0; i < this.dataItems.size(); i++) {
					Node dataItem = this.dataItems.get(i);
					// Each item appends its token text, '=', its evaluated value or "null", then
					// ';', giving for example a=1;b=null; .
					errorBuffer.append(this.dataItems.get(i).getToken().data);
					errorBuffer.append('=');
					AbstractData data = dataItem.computeResult(dc);
					errorBuffer.append(data != null ? data.getAsString() : "null");
					errorBuffer.append(';');
				}
			}
		} catch (ExpressionException e) {
			ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, "公式审核时，计算结果发生了异常：" + e.getMessage(),
					this.getSource(), e, this, monitor);
		}
		// Drops the trailing ';', so the example above becomes a=1;b=null.
		if (errorBuffer.length() > 0) {
			errorBuffer.setLength(errorBuffer.length() - 1);
		}
		String errorText = errorBuffer.toString();
		ProblemUtil.error(new CheckError(ProblemConstants.CHECK_FAILED, "公式\"" + this.getSource().getFormula() + "\"审核未通过（" + errorText + "）", errorText,
				this, this), monitor);
		return false;
	}

	@Override
	public <TContextData> void accept(IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// The base class registers what the result value needs before the check update is added on
		// top of it.
		super.accept(builder, context, monitor);
		// The satisfied mark, keyed by the result ID, stops a second RealChecker from being added
		// when the same expression is visited again.
		if (builder.isSatisfied(this.getResultID(), this)) {
			return;
		}
		builder.addUpdateAccess(this.getUpdateID(), new RealChecker(), null, this, context, monitor);
		builder.appendSatisfied(this.getResultID(), this);
	}

	/** 执行真正的审核工作 */
	protected final class RealChecker implements IUpdatable {

		@Override
		public <TContextData> boolean update(IQueryContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
			// enter and exit are paired through finally, so the monitor scope closes even when the
			// condition or the check throws.
			monitor.enter(CompiledCheckExpression.this.getClass(), CompiledCheckExpression.this.getResultID(), "check");
			try {
				IConditionExpression condition = getCondition();
				// A false condition counts as success and the check is skipped; a null condition
				// means the check always runs.
				if (condition != null && !condition.computeCondition(context, monitor)) {
					monitor.debug(0, "公式\"" + getSource().getFormula() + "\"审核略过", this);
					return true;
				}
				// The result is looked up rather than computed here, so it must already have been
				// produced by the accesses registered in accept.
				IDataValue result = QueryUtil.getResultValue(getResultID(), getResultID(), context, monitor);
				return realCheck(result, context, monitor);
			} finally {
				monitor.exit(CompiledCheckExpression.this.getClass(), CompiledCheckExpression.this.getResultID(), "check");
			} 
		}

		@Override
		public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
			return null;
		}

		protected CompiledCheckExpression getOwner() {
			return CompiledCheckExpression.this;
		}

		/**
		 * Two checkers are equal when they are the same object or when both belong to equal owning
		 * expressions.
		 */
		public boolean equals(IUpdatable other) {
			if (this == other) {
				return true;
			} else if (other instanceof RealChecker) {
				return ((RealChecker) other).getOwner().equals(this.getOwner());
			} else {
				return false;
			}
		}

	}

}
