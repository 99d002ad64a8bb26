/*
 * Abstract base for formula nodes that reference a data object and choose, by access kind, what
 * query access to build for it. doReady may queue an adapted formula source for compilation and,
 * for assign targets, fixes an update ID that by default equals the data ID. When a query builder
 * visits the node, doAccept dispatches on the access kind. Requesters check the router's provide
 * status and may redirect their data ID to another referencing node. Providers add a compute
 * access and an update leaf, then mark their real ID served. NodeValueComputer copies one result
 * ID's value into another, optionally guarded by a condition such as SaveUpCondition.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataRouter;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.DataUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 引用数据源的公式节点基类。该公式节点将引用一个数据对象，该数据对象将提供一个或多个结果数据。<br>
 * 该公式节点实现为变量，与其他公式节点的主要差异就是公式节点的结果ID最终来源于查询上下文。
 * 
 * @param <TData> 数据对象类型
 */
public abstract class ReferenceFormulaNode<TData> extends AccessableFormulaNode {
	// 数据对象
	private TData data;
	// 赋值目标的源节点ID
	private String assignSourceID;
	/**
	 * Passed to createUpdateLeaf when this node is accepted as an assign target; doReady fills it
	 * only while it is still null.
	 */
	private String updateID;

	// 条件表达式对象
	private IConditionExpression conditionExpression;

	/**
	 * 构造函数。
	 * 
	 * @param data
	 *            数据对象
	 */
	public ReferenceFormulaNode(TData data, String assignSourceID,
			IFormulaSource source, IQueryBlock belone) {
		// 调用父类
		super(null, source, belone);

		// 校验
		if (data == null) {
			// data must be non-null because equalsData and buildExpression call methods on it
			// without checking.
			throw new NullPointerException("data");
		}

		// 锁定数据对象对象。
		this.data = data;
		this.assignSourceID = assignSourceID;
	}
	
	/**
	 * Same as the first constructor except that key types go to the parent; the first constructor
	 * passes null there.
	 */
	public ReferenceFormulaNode(TData data, Map<String,Integer> keyTypes, String assignSourceID,
			IFormulaSource source, IQueryBlock belone) {
		// 调用父类
		super(keyTypes, source, belone);

		// 校验
		if (data == null) {
			throw new NullPointerException("data");
		}

		// 锁定数据对象对象。
		this.data = data;
		this.assignSourceID = assignSourceID;
	}
	

	/**
	 * Takes belone before the formula source, unlike the four-argument constructor it forwards to.
	 */
	public ReferenceFormulaNode(TData data, String assignSourceID, IQueryBlock belone, IFormulaSource adaptor) {
		this(data, assignSourceID, adaptor, belone);		
	}

	@Override
	public void doReady(ICompileContext<?> context, IMessageMonitor monitor) {
		super.doReady(context, monitor);

		tryOfferReferenceFormuls(context, monitor);

		// 创建更新ID
		if (isAssignTarget() && updateID == null) {
			// Only assign targets (non-null assignSourceID) get an update ID, and an ID already
			// set through setUpdateID is kept, not rebuilt.
			StringBuilder buffer = new StringBuilder();
			buildUpdateID(buffer);
			setUpdateID(buffer.toString());
		}
	}

	/**
	 * Provider nodes (ACCESS_KIND_ASSIGN) never offer a formula. This class's getAdaptor answers only
	 * IConditionExpression, so the offer happens only when a subclass adapts to IFormulaSource.
	 */
	protected void tryOfferReferenceFormuls(ICompileContext<?> context, IMessageMonitor monitor) {
		if (getAccessKind() == XData.ACCESS_KIND_ASSIGN) {
			return;
		}

		IFormulaSource fs = getAdaptor(IFormulaSource.class);
		if (fs != null) {
			if (fs.isNeedCompile(context)) {
				// The block is set before offering, so the queued source carries this node's
				// owning query block.
				fs.setBelone(getBelone());

				// 放入待编译公式集中
				context.getCompilingFormulas().offer(fs);
			}
		}
	}

	/**
	 * 创建赋值目标的更新ID。
	 * 
	 * @param sb String缓冲区对象 
	 */
	protected void buildUpdateID(StringBuilder sb) {
		// The default update ID is the plain data ID; subclasses may append more to the buffer.
		sb.append(getDataID());
	}

	@Override
	public IFormulaNode getRealNode() {
		// Nothing is cached here; each call delegates to createRealNode.
		return createRealNode();
	}

	/**
	 * 创建表现该节点结果的真实节点。 
	 */
	protected abstract IFormulaNode createRealNode();	
	
	@Override
	public abstract int getResultType();

	/**
	 * Subclasses must supply a hash that agrees with the final equals, which compares through
	 * equalsNode.
	 */
	@Override
	public abstract int hashCode();

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj instanceof ReferenceFormulaNode<?>) {
			return equalsNode((ReferenceFormulaNode<?>) obj);
		}

		return false;
	}

	public boolean equalsNode(ReferenceFormulaNode<?> otherNode) {
		if (this == otherNode) {
			return true;
		}
		
		// Every listed property must match; condition, assign source ID and statistic condition
		// use DataUtil.equals, while key values and data go through overridable helpers.
		if(DataUtil.equals(otherNode.getDataID(), getDataID())
			&& otherNode.getAccessKind() == getAccessKind()				
			&& DataUtil.equals(otherNode.getCondition(), getCondition())
			&& DataUtil.equals(otherNode.getAssignSourceID(), getAssignSourceID())
			&& otherNode.getStatisticKind() == getStatisticKind()
			&& equalsKeyValues(otherNode.getKeyValues())
			&& equalsData(otherNode.getData())
			&& DataUtil.equals(otherNode.getStatisticCondition(), getStatisticCondition())) {
			return true;
		}
		
		return false;
	}

	@Override
	public boolean equalsData(Object data) {
		// Delegates to the data object's own equals, so nodes over equal data objects pass this
		// check.
		return getData().equals(data);
	}

	@Override
	public boolean equals(IComputable other) {
		// Routes to the final equals(Object), so both overloads give the same answer.
		return equals((Object) other);
	}
	
	@Override
	protected void doDispose() {
		conditionExpression = null;
		super.doDispose();
		data = null;
	}

	@Override
	protected void buildDataID(StringBuilder buffer, IDataValue[] keyValues) {
		super.buildDataID(buffer, keyValues);
		
		// 统计访问时需要附加归属
		if(getAccessKind() == XData.ACCESS_KIND_STAT) {
			// Statistic accesses append '@' and the owning block's text, so one statistic in two
			// blocks gets two IDs, e.g. base ID X in block B becomes X@B.
			IQueryBlock block = getBelone();
			if(block != null) {
				buffer.append('@').append(block.toString());
			}
		}
	}

	@Override
	protected String getAccessKindForID() {
		// STAT uses the statistic kind as an index into XData.STAT_EXPRESSIONS, so
		// getStatisticKind must be within that array.
		switch (getAccessKind()) {
		case XData.ACCESS_KIND_NORMAL:
			return null;
		case XData.ACCESS_KIND_NATIVE:
			return "NATIVE";
		case XData.ACCESS_KIND_STAT:
			return XData.STAT_EXPRESSIONS[getStatisticKind()];
		case XData.ACCESS_KIND_ORDERLY:
			return "ORDERLY";
		}			
			
		// ASSIGN and unknown kinds add no access marker, the same as NORMAL.
		return null;
	}

	@Override
	protected <TContextData> void doAccept(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context,
			IMessageMonitor monitor) {
		// 根据自身的类型来处理
		switch (getAccessKind()) {
		case XData.ACCESS_KIND_NORMAL:
			acceptAsRequester(accessInfo, builder, context, monitor);
			break;
		case XData.ACCESS_KIND_ASSIGN:
			acceptAsProvider(accessInfo, builder, context, monitor);
			break;
		case XData.ACCESS_KIND_NATIVE:
			// NATIVE and STAT reset the order number to 0 before building their value or statistic
			// access.
			setOrderNumber(0L);
			acceptAsValue(accessInfo, builder, context, monitor);
			break;
		case XData.ACCESS_KIND_STAT:
			setOrderNumber(0L);
			acceptAsStat(accessInfo, builder, context, monitor);
			break;
		// ORDERLY builds the same requester access as NORMAL; it differs only in the ID marker.
		case XData.ACCESS_KIND_ORDERLY:
			acceptAsRequester(accessInfo, builder, context, monitor);
			break;
		default:
			// Unknown access kinds are reported as a program error on the monitor and build no
			// access.
			String errMsg = "未知的处理类型，该公式节点无法被正确处理";
			ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM,
					ProblemConstants.ERROR_UNKNOWN_ACCESS_KIND, errMsg, this, this, monitor);
		}
	}

	protected <TContextData> void acceptAsProvider(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder,
			IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// 如果是提供者，则需要维护已满足的计算ID。
		accessInfo.setSatisfied(builder.isServed(accessInfo.getRealID(), this));
		
		// acceptAsAssignTarget reads the satisfied flag set just above and adds nothing when the
		// real ID was already served; only an unserved provider records itself as served
		// afterwards.
		acceptAsAssignTarget(accessInfo, builder, context, monitor);

		if(!accessInfo.isSatisfied()) {
			builder.appendServed(accessInfo.getRealID(), this);
		}
	}

	/**
	 * Builds the access for a reading node: the router's provide status for the real ID selects
	 * how a missing reference target is reported, and a value access is built in every case except
	 * complete.
	 */
	protected <TContextData> void acceptAsRequester(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder,
			IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// 检测结果是否已经满足。
		accessInfo.setSatisfied(builder.isSatisfied(accessInfo.getRealID(),
				this));

		// 根据数据的提供状态来处理。
		switch (getDataRouter().getProvideStatus(accessInfo.getRealID())) {
		// The conditional case has no break: after the conditional reference attempt it also runs
		// the default branch and builds a plain value access.
		case IDataRouter.PROVIDE_STATUS_CONDITINAL:
			accessInfo.setConditional(true);
			// 可能不被赋值
			if (!acceptAsReference(accessInfo, builder, context, monitor)) {
				ProblemUtil.warn(XData.PROBLEM_KIND_INITIALIZE,
						ProblemConstants.WARN_DATA_PROVIDER_LOST,
						"意外的数据引用，无法找到合法的数据引用目标，这有可能是缺陷引起的。",
						accessInfo.getRealID(), this, monitor);
			}
		default:
			// 普通数据引用
			setOrderNumber(0L);
			acceptAsValue(accessInfo, builder, context, monitor);
			break;
		case IDataRouter.PROVIDE_STATUS_COMPLETE:
			// With a complete provider the target is always assigned, so a missing reference target
			// is an error, not a warning.
			accessInfo.setConditional(false);
			// 默认有赋值
			if (!acceptAsReference(accessInfo, builder, context, monitor)) {
				ProblemUtil.error(XData.PROBLEM_KIND_INITIALIZE,
						ProblemConstants.ERROR_STRONG_DATA_PROVIDER_LOST,
						"意外的数据引用，无法找到合法的数据引用目标，这很有可能是缺陷引起的。",
						accessInfo.getRealID(), this, monitor);
			}				
			break;
		}

		// The flag was read before any access was built, so a requester whose real ID was already
		// satisfied is not appended again.
		if (!accessInfo.isSatisfied()) {
			builder.appendSatisfied(accessInfo.getRealID(), this);
		}		
	}

	/**
	 * Adds a compute access that copies the value of assignSourceID into the real ID through
	 * NodeValueComputer, guarded by this node's condition, then lets the subclass's update leaf,
	 * built from updateID, visit the builder directly.
	 */
	protected <TContextData> void acceptAsAssignTarget(IAccessInfo accessInfo,
			IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// 如果已经满足之后就不可能再次被使用为赋值目标
		if(accessInfo.isSatisfied()) {
			return;
		}

		// 添加一个计算访问
		builder.addComputeAccess(accessInfo.getRealID(),
				new NodeValueComputer<TData>(this, assignSourceID,
						accessInfo.getRealID(), getCondition()), accessInfo
						.getKeyValues(), this, context, monitor);

		// 创建更新访问
		IQueryLeaf updateLeaf = createUpdateLeaf(getUpdateID(), accessInfo, context, monitor);
		// createUpdateLeaf may return null, in which case only the compute access is added.
		if (updateLeaf != null) {
			// 直接执行监听器的接受，并不添加进访问的子级
			updateLeaf.accept(builder, context, monitor);						
		}
	}

	protected abstract <TContextData> IQueryLeaf createUpdateLeaf(String updateID,
			IAccessInfo accessInfo, IQueryContext<TContextData> context, IMessageMonitor monitor);

	/**
	 * Tries to point this node at another referencing node's data ID. It returns true without
	 * change when the access is conditional or the real ID has more than one provider. Otherwise
	 * it scans the collected relying targets from the end and takes the first source that is
	 * another ReferenceFormulaNode, e.g. targets [A, this, B] yield B and [A, this] yield A. It
	 * returns false when nothing suitable is found.
	 */
	@SuppressWarnings("rawtypes")
	protected <TContextData> boolean acceptAsReference(IAccessInfo accessInfo,
			IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// 有条件或存在多个提供者时直接视为已处理
		if (accessInfo.isConditional()
				|| getDataRouter().getProvideCount(accessInfo.getRealID()) > 1) {
			return true;
		}

		// 逐级收集依赖目标。
		IQueryBlock block = getBelone();
		List<IRelying<IRelyingSource, IRelyingTarget>> targets = new ArrayList<IRelying<IRelyingSource, IRelyingTarget>>();
		// getBelone must be non-null here, since the loop visits the block before checking for a
		// parent; targets are gathered from the own block outwards to the root.
		do {
			block.collectRelyingTarget(this, targets);
			block = block.parent();
		} while (block != null);

		if (targets.size() == 0) {
			return false;
		}

		ReferenceFormulaNode<?> node = null;
		// 从最后面的开始查找。
		for (int i = targets.size() - 1; i >= 0; i--) {
			if (targets.get(i).getSource() != this
					&& targets.get(i).getSource() instanceof ReferenceFormulaNode) {
				node = (ReferenceFormulaNode<?>) targets.get(i).getSource();
				break;
			}
		}

		if (node != null) {
			// The base usingDataSourceAsSingle only replaces this node's data ID with the found
			// node's data ID.
			usingDataSourceAsSingle(node, context, monitor);
			return true;
		}

		return false;
	}

	/**
	 * Links this access to a target's data. It does nothing when the IDs match, redirects the data
	 * ID when the real ID has no provider, and otherwise adds a compute access that copies the
	 * target's value into the current ID. SaveUpCondition guards that copy, so it runs only while
	 * the current ID has no defined value.
	 */
	protected <TContextData> void usingDataSource(IRelyingTarget target,
			IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		String currResultID = accessInfo.getRealID();
		String targetResultID = target.getDataID();

		// ID相同时无需处理。
		if (currResultID.equals(targetResultID)) {
			return;
		}
		
		if(getDataRouter().getProvideCount(accessInfo.getRealID()) == 0) {
			usingDataSourceAsSingle(target, context, monitor);
		}
		else {
			// 如果已经满足之后就不可能再次被使用为关联数据，因为它已经计算完成。
			if(!accessInfo.isSatisfied()) {
				// 不同ID时赋值数据。
				builder.addComputeAccess(currResultID,
					new NodeValueComputer<TData>(this, targetResultID,
							currResultID, new SaveUpCondition(currResultID)),
					accessInfo.getKeyValues(), this, context, monitor);
			}
		}
	}

	protected <TContextData> void usingDataSourceAsSingle(IRelyingTarget target, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		internalSetDataID(target.getDataID());
	}

	protected abstract <TContextData> void acceptAsValue(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder,
			IQueryContext<TContextData> context, IMessageMonitor monitor);

	protected abstract <TContextData> void acceptAsStat(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder,
			IQueryContext<TContextData> context, IMessageMonitor monitor);

	@Override
	public void buildExpression(StringBuilder buffer, IDataValue[] keyValues) {
		// Key values are ignored; the expression text is the data object's string form.
		buffer.append(getData().toString());
	}

	@Override
	public IConditionExpression getCondition() {
		return conditionExpression;
	}

	public void setConditionExpression(IConditionExpression conditionExpression) {
		this.conditionExpression = conditionExpression;
	}

	@Override
	public boolean isAssignTarget() {
		if (assignSourceID != null) {
			return true;
		}

		return false;
	}

	@Override
	public <TVisitorData> void accept(
			IContainerVisitor<TVisitorData> visitor, TVisitorData data, IMessageMonitor monitor) {
	}

	/**
	 * Returns the condition only when IConditionExpression is asked for and a condition is set;
	 * any other type yields null unless a subclass overrides this.
	 */
	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		if (getCondition() != null) {
			if (IConditionExpression.class.equals(clazz)) {
				return (TAdaptor) getCondition();
			}
		}

		return null;
	}

	@Override
	public TData getData() {
		return data;
	}

	@Override
	public boolean isAssignable() {
		return true;
	}

	public String getAssignSourceID() {
		return assignSourceID;
	}

	@Override
	public void setAssignSourceID(String assignSourceID) {
		this.assignSourceID = assignSourceID;
	}

	public String getUpdateID() {
		return updateID;
	}

	public void setUpdateID(String updateID) {
		this.updateID = updateID;
	}

	@Override
	public String getName() {
		return getDataID();
	}
	
	@Override
	public boolean isConstant() {
		return false;
	}
	
	@Override
	public boolean isStatic() {
		return false;
	}	
	
	/**
	 * 用于使节点直接使用节点自身数据保存结果值。
	 */
	protected static class SaveUpCondition extends AbstractConditionExpression {
		// 需要检查是否有结果值赋值
		private final String resultIdToCheck;

		public SaveUpCondition(String resultIdToCheck) {
			// 调用父类
			super();

			this.resultIdToCheck = resultIdToCheck;
		}

		@Override
		public boolean isConstant() {
			return false;
		}

		@Override
		public boolean isStatic() {
			return false;
		}

		@Override
		public <TContextData> IDataValue compute(
				IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
			// The checked result is computed with null key values; e.g. a result already holding 5
			// gives FALSE, so NodeValueComputer returns undefined instead of overwriting it, while
			// a missing or undefined result gives TRUE.
			IDataValue maybeValue = context.computeResultValue(
					resultIdToCheck, null, monitor);

			// 未赋值则允许执行。
			if (maybeValue != null && !maybeValue.isUndefined()) {
				return IDataValue.FALSE;
			}

			return IDataValue.TRUE;
		}

		@Override
		public <TData> void accept(IContainerVisitor<TData> visitor, TData data,
				IMessageMonitor monitor) {
			// 不需要实现。
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (obj instanceof SaveUpCondition) {
				// Equal when both check the same result ID; resultIdToCheck is dereferenced, so it
				// must be non-null.
				return resultIdToCheck
						.equals(((SaveUpCondition) obj).resultIdToCheck);
			}

			return false;
		}

		@Override
		public boolean equals(IComputable other) {
			if (other == this) {
				return true;
			}

			if (other instanceof SaveUpCondition) {
				return resultIdToCheck
						.equals(((SaveUpCondition) other).resultIdToCheck);
			}

			return false;
		}

		@Override
		public void dispose() {
		}

		public boolean isDisposed() {
			return false;
		}		
	}
	
	/**
	 * 结果计算器。该计算器可以计算任何返回普通结果值的节点。
	 * 
	 * @param <TData> 数据对象类型
	 */
	protected static class NodeValueComputer<TData> implements IComputable,
			IAdaptable {
		private final ReferenceFormulaNode<TData> node;
		private final IConditionExpression condition;
		private final String sourceID;
		private final String resultID;

		public NodeValueComputer(ReferenceFormulaNode<TData> node,
				String sourceID, String resultID, IConditionExpression condition) {
			super();

			this.node = node;
			this.condition = condition;
			this.sourceID = sourceID;
			this.resultID = resultID;
		}

		@Override
		public boolean isStatic() {
			// ReferenceFormulaNode.isStatic returns false, so this is false unless a subclass
			// reports its node as static.
			if (node.isStatic() && condition == null) {
				return true;
			}

			return false;
		}

		@Override
		public <TContextData> IDataValue compute(IDataContext<TContextData> context,
				IMessageMonitor monitor) throws ProblemException {
			// The finally block pairs every enter with an exit, including early returns and thrown
			// problems.
			monitor.enter(node.getClass(), node.getName(), "compute");
			try {
				// 判断条件
				if (condition != null) {
					if (!(condition.computeCondition(context, monitor))) {
						// A false condition yields the factory's undefined value for the result ID
						// without reading the source.
						return context.getDataFactory().getUndefined(resultID);
					}
				}

				return QueryUtil.getResultValue(sourceID, resultID, context, monitor);
			}
			finally {
				monitor.exit(node.getClass(), node.getName(), "compute");
			}
		}

		public ReferenceFormulaNode<TData> getNode() {
			return node;
		}

		public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
			if (condition != null) {
				if (IConditionExpression.class.equals(clazz)) {
					return (TAdaptor) condition;
				}
			}

			return null;
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == this) {
				return true;
			}

			if (obj instanceof NodeValueComputer<?>) {
				// The node is not compared, so computers on different nodes with the same source
				// ID, result ID and condition are equal; this computer's sourceID and resultID
				// must be non-null.
				if (((NodeValueComputer<?>) obj).sourceID.equals(sourceID)
						&& ((NodeValueComputer<?>) obj).resultID
								.equals(resultID)
						&& DataUtil.equals(condition,
								((NodeValueComputer<?>) obj).condition)) {
					return true;
				}

				return false;
			}

			return false;
		}

		@Override
		public boolean equals(IComputable other) {
			if (other == this) {
				return true;
			}

			if (other instanceof NodeValueComputer<?>) {
				if (((NodeValueComputer<?>) other).sourceID.equals(sourceID)
						&& ((NodeValueComputer<?>) other).resultID
								.equals(resultID)
						&& DataUtil.equals(condition,
								((NodeValueComputer<?>) other).condition)) {
					return true;
				}

				return false;
			}

			return false;
		}
	}
}
