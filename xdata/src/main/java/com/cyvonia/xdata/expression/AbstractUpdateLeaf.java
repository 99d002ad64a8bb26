/*
 * Update leaf that ties a reference formula node to an access entry and writes that access's query
 * result back through the subclass's updateData. update reads the computed result by the access's
 * real ID, skips missing or undefined results, and checks the optional condition before
 * delegating. accept registers the leaf with the access builder under its update ID. Equality and
 * hashing rest on the access info plus the condition, so the builder can treat matching leaves as
 * one.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xdata.util.DataUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 解释性模型的查询结果的叶子基类
 */
public abstract class AbstractUpdateLeaf<TData> implements IUpdatable, IQueryLeaf {

	/**
	 * 叶子节点对应的公式节点
	 */
	final private ReferenceFormulaNode<TData> node;
	private final String updateID;
	private final IAccessInfo accessInfo;
	private IConditionExpression condition;
	/**
	 * Only stored and returned through the accessor pair; accept takes its key values from the
	 * access info, not from this field.
	 */
	private IDataValue[] keyValues;

	/**
	 * 构建一个查询叶子
	 * @param node 对应的公式节点
	 * @param updateID 更新标识
	 * @param accessInfo 访问信息
	 */
	public AbstractUpdateLeaf(ReferenceFormulaNode<TData> node, String updateID, IAccessInfo accessInfo) {
		this.node = node;
		this.updateID = updateID;
		this.accessInfo = accessInfo;
	}

	/**
	 * @return 对应的公式节点。
	 */
	public ReferenceFormulaNode<TData> getNode() {
		return node;
	}

	public IConditionExpression getCondition() {
		return condition;
	}

	public void setCondition(IConditionExpression condition) {
		this.condition = condition;
	}

	public IDataValue[] getKeyValues() {
		return keyValues;
	}

	public void setKeyValues(IDataValue[] keyValues) {
		this.keyValues = keyValues;
	}

	@Override
	public <TContextData> boolean update(IQueryContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
		monitor.enter(node.getClass(), node.getName(), "update");
		try {
			// The real ID is passed as both identifiers, so the lookup targets the same ID that
			// getDataID reports.
			IDataValue result = QueryUtil.getResultValue(this.accessInfo.getRealID(), this.accessInfo.getRealID(), context, monitor);
			if (result == null || result.isUndefined()) {
				return false;
			}
			// A null condition means the leaf always updates; a false condition returns false
			// without touching any data.
			if (this.condition == null || this.condition.computeCondition(context, monitor)) {
				return this.updateData(result, context, monitor);
			}
			return false;
		} finally {
			// Running exit in finally keeps the monitor's enter and exit paired even when the
			// condition or updateData throws.
			monitor.exit(node.getClass(), node.getName(), "update");
		}
	}

	/**
	 * 更新叶子节点对应的所有数据。
	 * @param context 上下文
	 * @throws ProblemException 当出现未预知的问题时，抛出该异常。
	 */
	public abstract <TContextData> boolean updateData(IDataValue value, IQueryContext<TContextData> context,
	                                                  IMessageMonitor monitor) throws ProblemException;

	@Override
	public <TContextData> void accept(IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context,
									  IMessageMonitor monitor) {
		// The leaf is passed both as the updatable and as the query leaf, with the key values
		// taken from the access info.
		builder.addUpdateAccess(getUpdateID(), this, this.accessInfo.getKeyValues(), this, context, monitor);
	}
	
	@SuppressWarnings("unchecked")
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clasz) {
		// Returns the node itself when the requested type is the node's class or one of its
		// supertypes, otherwise null; for example, asking for ReferenceFormulaNode always yields
		// the node.
		return clasz.isAssignableFrom(this.node.getClass()) ? (TAdaptor)this.node : null;
	}

	@Override
	public int hashCode() {
		// Hashes only the access info; leaves that compare equal have equal access infos, so this
		// stays consistent with both equals methods even though the condition is left out.
		return this.accessInfo.hashCode();
	}

	@Override
	public boolean equals(IUpdatable other) {
		// Same rule as equals(Object): two leaves match when their access infos are equal and
		// their conditions match under DataUtil.equals; the node and the update ID are not
		// compared.
		if (other == this) {
			return true;
		}
		if (other instanceof AbstractUpdateLeaf) {
			if (!((AbstractUpdateLeaf<?>) other).accessInfo.equals(this.accessInfo) ||
					!DataUtil.equals(((AbstractUpdateLeaf<?>) other).condition, this.condition)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other instanceof AbstractUpdateLeaf) {
			if (!((AbstractUpdateLeaf<?>) other).accessInfo.equals(this.accessInfo) ||
					!DataUtil.equals(((AbstractUpdateLeaf<?>) other).condition, this.condition)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return "UPDATE=>" + this.node.toString();
	}

	public String getUpdateID() {
		return updateID;
	}

	/**
	 * 获得访问的对应数据标识
	 */
	public String getDataID() {
		return this.accessInfo.getRealID();
	}

	public IAccessInfo getAccessInfo() {
		return this.accessInfo;
	}
	
	@Override
    public IQueryBlock getBelone() {
	    return this.node.getBelone();
    }
	
	@Override
	public long getOrderNumber() {
		return this.node.getOrderNumber();
	}
	
}
