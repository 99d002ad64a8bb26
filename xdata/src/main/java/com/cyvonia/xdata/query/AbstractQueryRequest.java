/*
 * Holds the inputs of one query request: argument values and key values by name, plus page size,
 * page index and a total-count flag. Each map has an unmodifiable view returned by its getter,
 * while assignArguementValue and assignKeyValue write to the underlying maps. accept offers the
 * values to a container visitor. The examine methods collect into pooled sets the declared
 * arguments and keys whose values are missing or have another type, and subclasses choose which
 * statements to check.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 抽象查询请求
 */
public abstract class AbstractQueryRequest implements IQueryRequest {
	
	/**
	 * Besides supplying pooled sets for examination, this field decides disposal: isDisposed
	 * reports true whenever it is null.
	 */
	private IPerformanceOptimizer pfer;
	
	/**
	 * 参数映射，键：参数名；值：对应的参数值
	 */
	private Map<String, IDataValue> argumentValues;
	
	/**
	 * 关键数据映射，键：关键数据名；值：对应的关键数据值 
	 */
	private Map<String, IDataValue> keyValues;
	
	/**
	 * 只读的参数值映射
	 */
	private Map<String, IDataValue> readOnlyArgumentValues;
	
	/**
	 * 只读的关键数据值映射
	 */
	private Map<String, IDataValue> readOnlyKeyValues;
	
	/**
	 * 分页尺寸
	 */
	private int pageSize;
	
	/**
	 * 页号
	 */
	private int pageIndex;
	
	/**
	 * 是否统计总记录数
	 */
	private boolean countTotal;
	
	/**
	 * 构造方法
	 * @param pfer
	 */
	public AbstractQueryRequest(IPerformanceOptimizer pfer) {
		this.pfer = pfer;
		this.argumentValues = new HashMap<>();
		this.keyValues = new HashMap<>();
		// The views wrap the live maps, so values assigned later are visible through the getters
		// without copying.
		this.readOnlyArgumentValues = Collections.unmodifiableMap(this.argumentValues);
		this.readOnlyKeyValues = Collections.unmodifiableMap(this.keyValues);
	}
	
	/**
	 * 获取性能优化器
	 * @return
	 */
	protected IPerformanceOptimizer getPerforOptimizer() {
		return this.pfer;
	}
	
	@Override
	public<TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
		// Each value kind is offered only if the visitor declares interest in it, and exitChild is
		// called only for values whose enterChild returned true. Iteration follows HashMap order,
		// so the order in which values are visited is unspecified.
		if(visitor.interest(XData.VISIT_KIND_ARGUMENT_VALUE)) {
			for(IDataValue value : this.argumentValues.values()) {
				if(visitor.enterChild(XData.VISIT_KIND_ARGUMENT_VALUE, value, this, data, monitor)) {
					visitor.exitChild(XData.VISIT_KIND_ARGUMENT_VALUE, value, this, data, monitor);
				}
			}
		}
		if(visitor.interest(XData.VISIT_KIND_KEY_VALUE)) {
			for(IDataValue value : this.keyValues.values()) {
				if(visitor.enterChild(XData.VISIT_KIND_KEY_VALUE, value, this, data, monitor)) {
					visitor.exitChild(XData.VISIT_KIND_KEY_VALUE, value, this, data, monitor);
				}
			}
		}
	}

	@Override
	public void assignArguementValue(IDataValue value) {
		// Values are keyed by their own name, so assigning a second value with the same name
		// replaces the first.
		this.argumentValues.put(value.getName(), value);
	}
	
	@Override
	public void assignKeyValue(IDataValue value) {
		this.keyValues.put(value.getName(), value);
	}

	/**
	 * 获取参数的值映射，键为参数名，值为参数值
	 * @return 只读的参数值映射
	 */
	public Map<String, IDataValue> getArguementValues() {
		return this.readOnlyArgumentValues;
	}
	
	/**
	 * 获取关键参数值映射，键为参数名，值为参数值
	 * @return
	 */
	public Map<String, IDataValue> getKeyValues() {
		return this.readOnlyKeyValues;
	}
	
	
	@Override
	public Set<IQueryArgument> examineArguementValues(IMessageMonitor monitor) {
		// The set comes from the pool and goes to the caller; an empty set means no argument
		// problems were found.
		Set<IQueryArgument> problems = pfer.getCollectionPool().getSet();
		this.doExamineArguementValues(problems, monitor);
		return problems;
	}
	
	/**
	 * 实现赋值检测，由子类实现定制的赋值检测
	 * @param problems
	 * @param monitor
	 */
	protected abstract void doExamineArguementValues(Set<IQueryArgument> problems, IMessageMonitor monitor);
	
	/**
	 * 检测语句中的参数值
	 * @param statement
	 * @param problems
	 * @param monitor
	 */
	protected void examineArgumentsInStatement(IQueryStatement statement, Set<IQueryArgument> problems, IMessageMonitor monitor) {
		List<IQueryArgument> arguments = statement.getArguments();
		for(int i=0; i<arguments.size(); i++) {
			IQueryArgument arg = arguments.get(i);
			// Arguments are matched to values by name. A missing value and a type mismatch are
			// both reported and added to the set, each under its own problem code.
			IDataValue value = this.argumentValues.get(arg.getName());
			if(value != null) {
				if(!this.isAssignable(value.getType(), arg.getType())) {
					ProblemUtil.error(XData.PROBLEM_KIND_EXAMINE, 65537, "参数类型不匹配", arg, this, monitor);
					problems.add(arg);
				}
			}else {
				ProblemUtil.error(XData.PROBLEM_KIND_EXAMINE, 65538, "参数值丢失", arg, this, monitor);
				problems.add(arg);
			}
		}
	}

	@Override
	public Set<IQueryKey> examineKeyValues(IMessageMonitor monitor) {
		Set<IQueryKey> problems = pfer.getCollectionPool().getSet();
		this.doExamineKeyValues(problems, monitor);
		return problems;
	}
	
	/**
	 * 实现关键数据的类型检测，由子类实现定制的类型检测
	 * @param problems
	 * @param monitor
	 */
	protected abstract void doExamineKeyValues(Set<IQueryKey> problems, IMessageMonitor monitor);
	
	/**
	 * 检测语句中的关键数据
	 * @param statement
	 * @param problems
	 * @param monitor
	 */
	protected void examineKeysInStatement(IQueryStatement statement, Set<IQueryKey> problems, IMessageMonitor monitor) {
		List<IQueryKey> keys = statement.getKeys();
		for(int i=0; i<keys.size(); i++) {
			IQueryKey key = keys.get(i);
			// The same rules as for arguments, applied to the statement's keys and the key-value
			// map.
			IDataValue value = this.keyValues.get(key.getName());
			if(value != null) {
				if(!this.isAssignable(value.getType(), key.getType())) {
					ProblemUtil.error(XData.PROBLEM_KIND_EXAMINE, 131073, "关键值类型不匹配", key, this, monitor);
					problems.add(key);
				}
			}else {
				ProblemUtil.error(XData.PROBLEM_KIND_EXAMINE, 131074, "关键值丢失", key, this, monitor);
				problems.add(key);
			}
		}
	}
	
	/**
	 * 类型是否可以赋值，检查fromType是否可以赋值给toType类型？
	 * @param fromType
	 * @param toType
	 * @return
	 */
	protected boolean isAssignable(int fromType, int toType) {
		// Only identical type codes count as assignable; subclasses can override this method to
		// allow conversions.
		if(fromType == toType) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public void setPaging(int pageSize, int pageIndex, boolean totalCount) {
		// Sets all three paging fields at once without any range check, so zero or negative values
		// are stored as given.
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
		this.countTotal = totalCount;
	}
	
	/**
	 * 获取分页尺寸
	 * @return
	 */
	public int getPageSize() {
		return this.pageSize;
	}
	
	/**
	 * 设置分页尺寸
	 * @param pageSize
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * 获取页号
	 * @return
	 */
	public int getPageIndex() {
		return pageIndex;
	}
	
	/**
	 * 设置页号
	 * @param pageIndex
	 */
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	
	/**
	 * 是否统计总记录数？
	 * @return
	 */
	public boolean isCountTotal() {
		return countTotal;
	}
	
	/**
	 * 设置是否统计总记录数？
	 * @param countTotal
	 */
	public void setCountTotal(boolean countTotal) {
		this.countTotal = countTotal;
	}

	@Override
	public void dispose() {
		// The maps are cleared only on the first call. Afterwards every field is null, so
		// isDisposed returns true and a repeat call only reassigns nulls.
		if(!this.isDisposed()) {
			this.argumentValues.clear();
			this.keyValues.clear();
		}
		this.argumentValues = null;
		this.keyValues = null;
		this.readOnlyArgumentValues = null;
		this.readOnlyKeyValues = null;
		this.pfer = null;
	}

	public boolean isDisposed() {
		if(this.pfer == null) {
			return true;
		}else {
			return false;
		}
	}
}
