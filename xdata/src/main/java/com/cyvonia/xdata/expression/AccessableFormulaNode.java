/*
 * Formula node configured through a status-driven lifecycle and then turned into data accesses.
 * While the status is none or initializing, the apply methods record access kind, key values,
 * statistic kind and condition, restrictions and mutations. ready fixes the order number, builds
 * the data ID and moves the status to ready. Only a ready node accepts a query access builder,
 * which receives either the plain data ID or, for a redirected node, an ID rebuilt from redirected
 * key values and recorded in the query context. compute follows redirects along the context chain,
 * and dispose tears everything down once.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 抽象的可访问的公式节点基类
 */
public abstract class AccessableFormulaNode extends AbstractFormulaNode implements IAccessableFormulaNode {

	/**
	 * 用来构造数据ID的工具类辅助方法。
	 * 
	 * @param buffer 字符序列对象。
	 * @param keyValues 键值。
	 * @param accessable 可访问公式节点。
	 */
	public static void buildDataID(StringBuilder buffer, IDataValue[] keyValues, IAccessableFormulaNode accessable) {
		// Delegates wholly to the node's buildExpression, writing into the caller's buffer.
		accessable.buildExpression(buffer, keyValues);
	}

	/**
	 * 用来构造数据ID的工具类辅助方法。
	 * 
	 * @param buffer 字符序列对象。
	 * @param prefix 输出的前缀，可为 null 。
	 * @param keyValues 键值。
	 * @param accessable 可访问公式节点。
	 */
	public static void buildDataID(StringBuilder buffer, String prefix, IDataValue[] keyValues,
								   IAccessableFormulaNode accessable) {
		// With prefix "P" and an expression that renders as "x", the buffer gains "P(x)"; with a
		// null prefix only "x" is appended.
		if (prefix != null) {
			buffer.append(prefix).append('(');
			accessable.buildExpression(buffer, keyValues);
			buffer.append(')');
		} else {
			accessable.buildExpression(buffer, keyValues);
		}
	}

	/**
	 * 节点状态：0 - 初始状态，1 - 已就绪（含正在执行 ready 过程），3 - ready完成，255 - 已释放资源。
	 */
	private int status;
	
	/**
	 * 逻辑处理顺序号
	 */
	private long orderNumber;

	/**
	 * Built during ready unless already set, and returned unchanged by getDataID.
	 */
	private String dataID;
	
	/**
	 * Cached by the first getTitle call; setTitle replaces the cached value.
	 */
	private String title;
	
	private int accessKind;

	/**
	 * Known key names mapped to their type codes; the constructor keeps the caller's map itself,
	 * and doDispose clears that same map object.
	 */
	private Map<String, Integer> keyTypes;
	private IDataValue[] keyValues;
	/**
	 * Index of keyValues by name, built lazily and used only by equalsKeyValues.
	 */
	private Map<String, IDataValue> keyValueMap;
	private int statKind;
	private IConditionExpression statCondition;

	/**
	 * 构造一个可访问逻辑公式节点。
	 * 
	 * @param keyTypes 已知关键字。
	 * @param source 公式源的描述对象。
	 * @param belone 所属的逻辑查询区域。
	 */
	public AccessableFormulaNode(Map<String, Integer> keyTypes, IFormulaSource source, IQueryBlock belone) {
		super(source, belone);
		this.keyTypes = keyTypes;
		this.keyValues = null;
		this.status = XData.STATUS_NONE;
		this.accessKind = XData.ACCESS_KIND_NORMAL;
	}

	@Override
	public int getStatus() {
		return this.status;
	}
	
	@Override
	public String getTitle() {
		// The title is computed once; when buildTitle gives null, the data ID built from the
		// current key values is used instead, and later key changes do not refresh it.
		if (this.title == null) {
			String t = this.buildTitle();
			if (t == null) {
				StringBuilder buffer = new StringBuilder();
				this.buildDataID(buffer);
				t = buffer.toString();
			}
			this.title = t;
		}
		return this.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	protected abstract String buildTitle();
	
	@Override
	public IFormulaNode getRealNode() {
		return this;
	}

	@Override
	public int getKeyType(String key) {
		// Both an unknown key and a missing map yield type 0.
		if (this.keyTypes == null) {
			return 0;
		}
		Integer type = this.keyTypes.get(key);
		return type != null ? type : 0;
	}
	
	@Override
	public boolean isKnownKey(String key) {
		if (this.keyTypes == null || !this.keyTypes.containsKey(key)) {
			return false;
		}
		return true;
	}
	
	protected Map<String, Integer> getKeyTypes() {
		return this.keyTypes;
	}

	@Override
	public void applyAccessKind(int accessKind) throws ProblemException {
		// The null monitor makes a wrong status throw IllegalStateException, so this and the other
		// apply methods only work before ready. Once the access kind differs from normal, any
		// further call throws a conflict problem; for example, applying a kind twice fails on the
		// second call.
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, null);
		if (this.accessKind != XData.ACCESS_KIND_NORMAL) {
			String msg = "处理逻辑冲突，请检查公式[" + this.getSource().getFormula() + "]。";
			throw new ProblemException(ProblemUtil.createError(XData.PROBLEM_KIND_COMPILE, ProblemConstants.ERROR_CONFLICT_ACCESS_KIND, 
											msg, this, this));
		}
		this.accessKind = accessKind;
		this.status = XData.STATUS_INITIALIZING;
	}

	@Override
	public void applyKeyValues(IDataValue[] keyValues) {
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, null);
		this.keyValues = keyValues;
		this.status = XData.STATUS_INITIALIZING;
	}

	@Override
	public void applyStatistic(int statKind) throws ProblemException {
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, null);
		this.statKind = statKind;
		this.status = XData.STATUS_INITIALIZING;
	}

	@Override
	public void applyStatisticCondition(IConditionExpression condition) throws ProblemException {
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, null);
		// Repeated statistic conditions are combined with and rather than replaced; the first one
		// is stored as it is.
		this.statCondition = this.statCondition != null ? this.statCondition.and(condition) : condition;
		this.status = XData.STATUS_INITIALIZING;
	}

	@Override
	public void applyRestrictions(IExpression[] expressions) throws ProblemException {
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, null);
		// The array is copied into a mutable list because tryApplyRestrictions removes the entries
		// it consumes.
		List<IExpression> exps = new ArrayList<>(expressions.length);
		for (int i = 0; i < expressions.length; i++) {
			exps.add(expressions[i]);
		}
		this.tryApplyRestrictions(exps);
		// Any expression still in the list was not recognised by the statistic handling or a
		// subclass, so a warning problem is thrown and the status is left unchanged.
		if (exps.size() != 0) {
			IProblem p = ProblemUtil.createWarning(XData.PROBLEM_KIND_COMPILE, ProblemConstants.WARN_UNKNOWN_RESTRICTIONS, 
										    "属性" + this.toString() + "具有无法识别的限定条件。", expressions, this);
			throw new ProblemException(p);
		}
		this.status = XData.STATUS_INITIALIZING;
	}
	
	protected void tryApplyRestrictions(List<IExpression> expressions) throws ProblemException {
		// For a non-statistic node this base version consumes nothing, so every restriction is
		// left over unless a subclass handles it.
		if (this.isStatistic()) {
			this.tryApplyStatisticCondition(expressions);
		}
	}
	
	protected void tryApplyStatisticCondition(List<IExpression> expressions) throws ProblemException {
		IConditionExpression condition = null;
		for (int i = 0; i < expressions.size(); i++) {
			IExpression exp = expressions.get(i);
			IConditionExpression cd = null;
			// Conditions are taken as they are; other expressions qualify only when their result
			// type is boolean, and are then wrapped in ValueConditionExpression.
			if (exp instanceof IConditionExpression) {
				cd = (IConditionExpression)exp;
			} else {
				try {
					if (exp.getResultType() == XData.DATA_TYPE_BOOLEAN) {
						cd = new ValueConditionExpression(exp);
					}
				} catch (Exception e) {
					if (XData.DEBUG) {XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);}
				}
			}
			if (cd != null) {
				if (condition != null) {
					condition = condition.and(cd);
				} else {
					condition = cd;
				}
				// Removing an entry shifts later ones down, so i is decremented to revisit the
				// same index; with [c1, e, c2], c1 is removed, i returns to 0, and e is checked
				// next.
				expressions.remove(i);
				i--;
			}
		}
		// All consumed conditions are joined with and and applied in one call, which checks the
		// status again and may join them with an earlier condition.
		if (condition != null) {
			this.applyStatisticCondition(condition);
		}
	}

	@Override
	public void applyMutation(String mutation) throws ProblemException {
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, null);
		// Unlike the other apply methods, this does not change the status; the base
		// tryApplyMutation always throws, so supporting any mutation requires a subclass override.
		this.tryApplyMutation(mutation);
	}
	
	protected boolean tryApplyMutation(String mutation) throws ProblemException {
	    String msg = "不支持变异[" + mutation + "]。";
	    throw new ProblemException(ProblemUtil.createError(XData.PROBLEM_KIND_COMPILE, ProblemConstants.ERROR_UNKNOWN_ACCESS_MUTATION, 
	    												   msg, this, this));	    
	}

	@Override
	public int getAccessKind() {
		return this.accessKind;
	}

	@Override
	public boolean isRedirect() {
		return this.getFlag(XData.FLAG_REDIRECT);
	}

	@Override
	public void setRedirect(boolean value) {
		this.setFlag(XData.FLAG_REDIRECT, value);
	}

	@Override
	public IDataValue[] getKeyValues() {
		return this.keyValues;
	}

	@Override
	public IConditionExpression getStatisticCondition() {
		return this.statCondition;
	}

	@Override
	public boolean isStatistic() {
		// A node is statistic as soon as applyStatistic has set a kind other than none.
		if (this.getStatisticKind() != XData.STAT_KIND_NONE) {
			return true;
		}
		return false;
	}

	@Override
	public int getStatisticKind() {
		return this.statKind;
	}

	@Override
	public final void ready(ICompileContext<?> context, IMessageMonitor monitor) {
		// ready may start from none or initializing; the status stays at initializing during
		// doReady so that setDataID's status check passes, and becomes ready only after doReady
		// returns.
		this.checkStatus(XData.STATUS_NONE, XData.STATUS_INITIALIZING, monitor);
		this.status = XData.STATUS_INITIALIZING;
		doReady(context, monitor);
		this.status = XData.STATUS_READY;
	}

	@Override
	public final void buildExpression(StringBuilder buffer) {
		this.buildExpression(buffer, this.keyValues);
	}
	
	protected void doReady(ICompileContext<?> context, IMessageMonitor monitor) {
		// The order number is the compile context's status version at ready time; a data ID set
		// before ready is kept instead of being rebuilt.
		updateOrderNumber(context);
		if (this.dataID == null) {
			StringBuilder buffer = new StringBuilder();
			buildDataID(buffer);
			setDataID(buffer.toString());
		}
	}

	protected void buildDataID(StringBuilder buffer) {
		this.buildDataID(buffer, this.keyValues);
	}

	protected void buildDataID(StringBuilder buffer, IDataValue[] keyValues) {
		// The subclass's access kind label serves as the prefix, so the ID reads
		// "label(expression)", or just the expression when the label is null.
		buildDataID(buffer, this.getAccessKindForID(), keyValues, this);
	}

	protected abstract String getAccessKindForID();

	protected String createDataID() {
		StringBuilder buffer = new StringBuilder();
		this.buildDataID(buffer);
		return buffer.toString();
	}

	@Override
	public long getOrderNumber() {
		return this.orderNumber;
	}

	@Override
	public final String getDataID() {
		return this.dataID;
	}

	public void setDataID(String dataID) {
		// Allowed only while initializing, which covers doReady and the period after an apply
		// call; internalSetDataID writes without this check.
		this.checkStatus(XData.STATUS_INITIALIZING, null);
		this.dataID = dataID;
	}

	protected void internalSetDataID(String dataID) {
		this.dataID = dataID;
	}

	/**
	 * 更新顺序号
	 */
	public void updateOrderNumber(ICompileContext<?> context) {
		this.orderNumber = context.getStatusVersion();
	}

	protected void setOrderNumber(long orderNumber) {
		this.orderNumber = orderNumber;
	}

	protected <TContextData> IAccessInfo createRedirectAccessInfo(IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// Each key value is replaced by its redirected value and the ID is rebuilt from them. The
		// mapping from the original data ID to the new one is stored in the query context, where
		// getRealID can later follow it.
		IDataValue[] keyValues = getRedirectedKeyValues(context, monitor);
		StringBuilder buffer = new StringBuilder();
		this.buildDataID(buffer, keyValues);
		String realID = buffer.toString();
		context.addDataRedirect(this.getDataID(), realID);
		return builder.createAccessInfo(realID, keyValues);
	}
	
	protected <TContextData> IDataValue[] getRedirectedKeyValues(IQueryContext<TContextData> context, IMessageMonitor monitor) {
		IDataValue[] originalValues = this.getKeyValues();
		// Null or empty key values come back unchanged, so an unkeyed node rebuilds its ID from
		// the same values.
		if (originalValues != null && originalValues.length != 0) {
			IDataValue[] redirectedValues = new IDataValue[originalValues.length];
			for (int i = 0; i < redirectedValues.length; i++) {
				redirectedValues[i] = QueryUtil.getRedirectedValue(originalValues[i], context, monitor);
			}
			return redirectedValues;
		} else {
			return originalValues;
		}
	}
	
	@Override
	public final <TContextData> void accept(IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// Refuses to run until the node is ready; doAccept always receives an access info, built
		// from the plain data ID and key values unless the node is redirected.
		this.checkStatus(XData.STATUS_READY, monitor);
		IAccessInfo info;
		if (this.isRedirect()) {
			info = createRedirectAccessInfo(builder, context, monitor);
		} else {
			info = builder.createAccessInfo(this.getDataID(), this.getKeyValues());
		}
		this.doAccept(info, builder, context, monitor);
	}
	
	protected abstract <TContextData> void doAccept(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context, IMessageMonitor monitor);

	/**
	 * 检查当前状态是否是期望的状态。
	 * 
	 * @param status 期望的状态。
	 * @param monitor 日志消息监视器。
	 */
	protected void checkStatus(int status, IMessageMonitor monitor) {
		if (this.status != status) {
			String msg = "公式节点不是预期的状态[" + status + "]。";
			if (monitor == null) {
				throw new IllegalStateException(msg);
			} else {
				ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, ProblemConstants.ERROR_INVALID_STATUS, msg, this, this, monitor);
			}
		}
	}

	/**
	 * 检查当前状态是否是两个期望状态之一。
	 * 
	 * @param status1 期望状态1。
	 * @param status2 期望状态2。
	 * @param monitor 日志消息监视器。
	 */
	protected void checkStatus(int status1, int status2, IMessageMonitor monitor) {
		if (this.status != status1 && this.status != status2) {
			String msg = "公式节点不是预期的状态[" + status1 + "]或[" + status2 + "]。";
			if (monitor == null) {
				throw new IllegalStateException(msg);
			} else {
				ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, ProblemConstants.ERROR_INVALID_STATUS, msg, this, this, monitor);
			}
		}
	}
	
	/**
	 * 计算关键字；本类不支持，总是抛出 UnsupportedOperationException。
	 * @param keyName 关键字名称。
	 * @param context 数据上下文。
	 * @param monitor 日志消息监视器。
	 */
	@Override
    public <TContextData> IDataValue computeKeyValue(String keyName, IDataContext<TContextData> context,
                                                     IMessageMonitor monitor) throws ProblemException {
		throw new UnsupportedOperationException("不支持直接对键值（维度）进行计算。");
	}

	@Override
    public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
	    // Reads the result under the ID reached after following redirects, so a redirected node
	    // sees the value stored for the rebuilt ID.
	    String id = getRealID(context, monitor);
		return QueryUtil.getResultValue(id, id, context, monitor);
    }

	protected <TContextData> String getRealID(IDataContext<TContextData> context, IMessageMonitor monitor) {
		String id = getDataID();
		if (this.isRedirect()) {
			// 沿上下文链逐级查找重定向，最多跟随 128 次
			for (int i = 128; i > 0; i--) {
				String redirectedID = null;
				IDataContext<TContextData> current = context;
				// Each round searches the given context first and then its parents, taking the
				// first mapping found. For example, with A redirected to B in the parent and B to
				// C in the child, round one gives B, round two gives C, and round three finds
				// nothing and stops.
				while (redirectedID == null && current != null) {
					redirectedID = current.getRedirectedID(id);
					current = current.parent();
				}
				if (redirectedID != null) {
					id = redirectedID;
				} else {
					break;
				}
			}
			return id;
		} else {
			return id;
		}
	}

	@Override
    public boolean equalsNode(IAccessableFormulaNode otherNode) {
		// Two nodes are equal when their key values match by name and their data objects match
		// under equalsData.
		if (equalsKeyValues(otherNode.getKeyValues()) && equalsData(otherNode.getData())) {
			return true;
		} else {
			return false;
		}
    }

	protected boolean equalsKeyValues(IDataValue[] another) {
		if (this.keyValues == null && another == null) {
			return true;
		} else if (this.keyValues == null || another == null) {
			return false;
		}
		if (this.keyValues.length != another.length) {
			return false;
		}
		// The name index is built once and reused; because entries are inserted from last to
		// first, the first of two values sharing a name wins.
		if (this.keyValueMap == null) {
			this.keyValueMap = new HashMap<>();
			for (int i = this.keyValues.length - 1; i >= 0; i--) {
				this.keyValueMap.put(this.keyValues[i].getName(), this.keyValues[i]);
			}
		}
		// Matching is by name, so order does not matter: [a=1, b=2] equals [b=2, a=1], while a
		// differing value or a name unknown to this node fails.
		for (int i = this.keyValues.length - 1; i >= 0; i--) {
			IDataValue v = another[i];
			IDataValue ownValue = this.keyValueMap.get(v.getName());
			if (ownValue == null || !v.equalsValue(ownValue)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isDisposed() {
		if (this.status == XData.STATUS_DISPOSED) {
			return true;
		}
		return false;
	}

	@Override
	public final void dispose() {
		// Repeated calls return at once. The base part clears the source and owner, doDispose
		// releases this node's own data, and the status is set last, so isDisposed, which here
		// checks the status rather than the source, turns true only after cleanup.
		if (this.status == XData.STATUS_DISPOSED) {return;}
		super.dispose();
		this.doDispose();
		this.status = XData.STATUS_DISPOSED;
	}
	
	protected void doDispose() {
		if (this.keyTypes != null) {
			this.keyTypes.clear();
			this.keyTypes = null;
		}
		if (this.keyValues != null) {
			this.keyValues = null;
		}
		if (this.keyValueMap != null) {
			this.keyValueMap.clear();
			this.keyValueMap = null;
		}
		if (this.statCondition != null) {
			// The statistic condition is disposed as well, not just dropped.
			this.statCondition.dispose();
			this.statCondition = null;
		}
	}
	
	@Override
	public String toString() {
		// Before ready, the ID is built on the fly from the current key values and not cached;
		// with an owning block the result reads "ID@block".
		if (this.getBelone() == null) {
			return this.dataID != null ? this.dataID : this.createDataID();
		} else {
			StringBuilder sb = new StringBuilder(this.dataID != null ? this.dataID : this.createDataID());
			sb.append('@').append(this.getBelone().toString());
			return sb.toString();
		}
	}
}
