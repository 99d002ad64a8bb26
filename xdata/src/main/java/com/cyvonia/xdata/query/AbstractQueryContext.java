/*
 * Stores query data for one context in a list of maps indexed by category number, where each map
 * holds a data name mapped to either one IDataValue or a List of them, and lets subclasses create
 * sub-contexts, work out per-value key lists and apply offset keys. Entries of result type hold a
 * provider that is run on first read; the computed value then replaces the entry in the cache.
 * Setting the compile context, define provider or context data copies whichever side is null from
 * the other. Key values for a query block come from caller adjustments first, then the key
 * category of this context or the root. Each collection comes from this context's own pool and
 * goes back to it in dispose, after which the fields are null.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataFilter;
import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IMultiQueryRequest;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.ISingleQueryRequest;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.Reported;
import com.cyvonia.xlib.utils.ExceptionUtils;
import com.cyvonia.xlib.utils.PropertyUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 抽象的查询上下文基类。
 * <p>
 * 负责上下文数据的存储，对外提供了获取上下文数据的方法。
 * </p>
 * 
 * <p>
 * 注：此类不是线程安全的。
 * </p>
 * 
 */
public abstract class AbstractQueryContext<TContextData> implements IQueryContext<TContextData> {
	
	private final IQueryContext<TContextData> parent;
	private final String domain;
	/**
	 * Child contexts by id; newSubContext fills it, and clearSubContexts disposes every child
	 * before emptying it.
	 */
	private Map<String,IQueryContext<TContextData>> subContexts;
	/**
	 * Index is the category number; a slot is null until getOrCreateCategory creates its map.
	 */
	private List<Map<String, Object>> dataCache;
	private TContextData contextData;
	private IDataFactory dataFactory;
	private IDataDefineProvider<TContextData> provider;
	private ICompileContext<TContextData> compileContext;
	/**
	 * Scratch list that getResultValue clears on every call; it reads the element or copies the
	 * list before any provider runs.
	 */
	private List<IDataValue> dataBuffer;
	/**
	 * Only getRedirectedID reads this map; getData in this class does not use it.
	 */
	private Map<String, String> dataRedirectMap;
	/**
	 * Holds properties in the form PropertyUtil reads and writes.
	 */
	private Object[] properties;
	/**
	 * Null only after dispose; isDisposed relies on this.
	 */
	private IPerformanceOptimizer perforOptimizer;
	
	/**
	 * 创建上下文实例。
	 */
	public AbstractQueryContext(String domain) {
		// A null parent makes this context its own root.
		this(domain,null);
	}
	
	/**
	 * 以父上下文为基，创建一个子上下文。
	 */
	public AbstractQueryContext(String domain, IQueryContext<TContextData> parent) {
		this.parent = parent;
		this.domain = domain;
		// Each context gets its own optimizer for its domain; the four collections below come from
		// its pool and are returned in dispose.
		this.perforOptimizer = new PerformanceOptimizer(domain);
		this.subContexts = perforOptimizer.getCollectionPool().getMap();
		this.dataRedirectMap = perforOptimizer.getCollectionPool().getMap();
		this.dataCache = perforOptimizer.getCollectionPool().getList(true);
		this.dataBuffer = perforOptimizer.getCollectionPool().getList(true);
	}
	
	/**
	 * 返回本上下文所属的领域。
	 */
	public String getDomain() {
		return this.domain;
	}
	
	/**
	 * 返回数据上下文的父上下文。
	 */
	public IQueryContext<TContextData> parent() {
		return this.parent;
	}
	
	/**
	 * 获取根数据上下文。
	 */
	public IDataContext<TContextData> root() {
		// Walks up the parents one at a time until it reaches a context whose parent is null.
		return (this.parent != null) ? this.parent.root(): this;
	}
	
	/**
	 * 获取指定标识的子上下文。
	 */
	public IQueryContext<TContextData> getSubContext(String id) {
		return this.subContexts.get(id);
	}
	
	/**
	 * 创建一个新的子上下文。
	 */
	public IQueryContext<TContextData> newSubContext(String id) {
		// A duplicate id throws and leaves the existing sub-context in place.
		if (this.subContexts.containsKey(id))
			throw new IllegalArgumentException(new StringBuilder("无法创建子数据上下文，因为标识为[")
					.append(id).append("]的上下文已经存在。").toString());
		// The subclass builds the instance; only this method registers it.
		IQueryContext<TContextData> sub = createSubContext(id);
		this.subContexts.put(id, sub);
		return sub;	
	}
	
	/**
	 * 创建一个新的子数据上下文。
	 * 
	 * @param id  子数据上下文的标识。
	 * @return  返回新创建的子数据上下文。
	 */
	protected abstract IQueryContext<TContextData> createSubContext(String id);
	
	/**
	 * 清除当前上下文管理的所有子上下文。
	 */
	public void clearSubContexts() {
		for (Map.Entry<String, IQueryContext<TContextData>> entry: this.subContexts.entrySet()) {
			entry.getValue().dispose();
		}
		this.subContexts.clear();
	}
	
	/**
	 * 获取数据结构的工厂类，数据上下文负责管理。
	 */
	public IDataFactory getDataFactory() {
		// Looked up lazily per domain; setting null with setDataFactory makes the next call look
		// it up again.
		if (this.dataFactory == null)
			this.dataFactory = XData.getDataFactory(this.getDomain());
		return this.dataFactory;
	}
	
	/**
	 * 设置数据结构工厂类，数据上下文负责管理。
	 */
	public void setDataFactory(IDataFactory factory) {
		this.dataFactory = factory;
	}
	
	/**
	 * 获取当前单个查询的编译计划。
	 */
	public ICompileContext<TContextData> getCompileContext() {
		return this.compileContext;
	}

	/**
	 * 设置当前单个查询的编译计划。
	 * 
	 * @param compileContext  编译计划。
	 */
	public void setCompileContext(ICompileContext<TContextData> compileContext) {
		this.compileContext = compileContext;
		// Copies the define provider and context data between this context and the new compile
		// context.
		this.synchronizeContextContent();
	}
	
	/**
	 * 实施编译信息与上下文信息的同步。
	 */
	protected void synchronizeContextContent() {
		// Without a compile context there is nothing to sync with.
		ICompileContext<TContextData> compileContext = this.getCompileContext();
		if (compileContext == null) {
			return;
		}
		
		IDataDefineProvider<TContextData> defineProvider = this.getDataDefineProvider();
		if (defineProvider == null) {
			if (compileContext.getDefineProvider() != null) {
				// The setter calls this method again once; in that nested call both providers are
				// set, so only the data step runs, and it runs again harmlessly here.
				this.setDataDefineProvider(compileContext.getDefineProvider());
			}
		} else if (compileContext.getDefineProvider() == null) {
			// When both sides already hold a provider, neither is overwritten.
			compileContext.setDefineProvider(defineProvider);
		}
		
		TContextData data = this.getContextData();
		if (data == null) {
			TContextData contextData = compileContext.getContextData();
			if (contextData != null) {
				// Set on the field directly, because setContextData would start another sync.
				this.contextData = contextData;
			}
		} else if (compileContext.getContextData() == null) {
			compileContext.setContextData(data);
		}
	}

	/**
	 * 获取当前上下文数据。
	 */
	public TContextData getContextData() {
		return this.contextData;
	}

	/**
	 * 设置当前上下文数据。
	 */
	public void setContextData(TContextData contextData) {
		this.contextData = contextData;
		this.synchronizeContextContent();
	}
	
	/**
	 * 获取定义数据提供者。
	 */
	public IDataDefineProvider<TContextData> getDataDefineProvider() {
		return this.provider;
	}
	
	/**
	 * 设置定义数据提供者。
	 */
	public void setDataDefineProvider(IDataDefineProvider<TContextData> provider) {
		this.provider = provider;
		this.synchronizeContextContent();
	}
	
	/**
	 * 添加一个数据重定向记录。
	 * 
	 * <p>用于指定某个数据上下文通过key获取数据时，应该重定向到另一个key。</p>
	 * 
	 * @param dataID  指定的数据key。
	 * @param redirectedID  重定向的数据key。
	 */
	public void addDataRedirect(String dataID, String redirectedID) {
		// A self-redirect is ignored; a null dataID throws NullPointerException here.
		if (dataID.equals(redirectedID)) {
			return;
		}
		this.dataRedirectMap.put(dataID, redirectedID);
	}
	
	/**
	 * 获取指定数据的重定向数据的key。
	 */
	public String getRedirectedID(String dataID) {
		return this.dataRedirectMap.get(dataID);
	}

	/**
	 * 创建新的单查询对象。
	 */
	public ISingleQueryRequest newQueryRequest(IQueryStatement statement) {
		// The request kind depends on the statement's runtime type.
		if (statement instanceof IAdvancedStatement) {
			return new AdvancedSingleQueryRequest((IAdvancedStatement)statement, this.getPerformanceOptimizer());
		} else {
			return new SimpleSingleQueryRequest(statement, this.getPerformanceOptimizer());
		}
	}
	
	/**
	 * 创建新的多查询对象。
	 */
	public IMultiQueryRequest newQueryRequest(IQueryStatement[] statements) {
		// For an array, instanceof checks its runtime component type, so an array created as
		// IQueryStatement[] takes the simple path even if every element is advanced.
		if (statements instanceof IAdvancedStatement[]) {
			return new AdvancedMultiQueryRequest((IAdvancedStatement[])statements,this.getPerformanceOptimizer());
		} else {
			return new SimpleMultiQueryRequest(statements, this.getPerformanceOptimizer());
		}
	}

	/**
	 * 获取制定的数据值。
	 */	
	public IDataValue getData(int category, int type, String name, IDataValue[] keyValues, Object... params) throws ProblemException {
		// The type and params arguments are not used here; a missing category or name gives null.
		Map<String, Object> map = this.findCatetory(category, keyValues);
		if (map != null) {
			Object obj = map.get(name);
			if (obj instanceof List) {
				List<?> list = (List<?>) obj;
				// For a list, the first element is returned and an empty list gives null.
				return (list.size() > 0) ? (IDataValue)list.get(0) : null;
			} else {
				return (IDataValue)obj;
			}
		}
		return null;
	}
	
	/**
	 * 获取制定的所有数据值。
	 */	
	public IDataValue[] getDatas(int category, int type, String name, IDataValue[] keyValues, Object... params) throws ProblemException {
		Map<String, Object> map = this.findCatetory(category, keyValues);
		if (map != null) {
			Object obj = map.get(name);
			if (obj instanceof List) {
				List<?> list = (List<?>) obj;
				// An empty list gives null rather than an empty array.
				return (list.size() > 0) ? list.toArray(new IDataValue[list.size()]) : null;
			} else if (obj != null) {
				return new IDataValue[] { (IDataValue) obj };
			}
		}
		return null;
	}
	
	/**
	 * 采集指定类型的所有数据值。
	 */
	public void collectData(Collection<IDataValue> collection, int category, IDataValue[] keyValues, IDataFilter filter) throws ProblemException {
		// A category that was never created leaves the collection unchanged.
		Map<String,Object> map = this.findCatetory(category, keyValues);
		if (map != null) {
			for (Map.Entry<String, Object> entry: map.entrySet()) {
				this.collectData(collection, entry.getValue(), entry.getKey(), category, keyValues, filter);
			}
		} else {
			//当前分类下没有数据。直接返回
		}
	}

	/**
	 * 将单个数据值或数据值列表按过滤器加入到集合中。
	 */
	protected void collectData(Collection<IDataValue> collection, Object obj, String name, int category, IDataValue[] keyValues, IDataFilter filter) {
		// Null entries, left by forcePutData, are skipped.
		if (obj == null) {
			return;
		} else if (obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<? extends IDataValue> list = (List<? extends IDataValue>) obj;
			if (filter != null) {
				for (int i = 0; i < list.size(); i++) {
					IDataValue value = list.get(i);
					// The subclass computes the key values for each element separately before the
					// filter sees it.
					if (filter.accept(value, this.getDataKeyValues(category,name,value,keyValues))) {
						collection.add(value);
					}
				}
			} else {
				// Without a filter the whole list is added in order.
				collection.addAll(list);
			}
		} else {
			if (filter == null || filter.accept((IDataValue)obj, this.getDataKeyValues(category,name,(IDataValue)obj,keyValues))) {
				collection.add((IDataValue) obj);
			}
		}
	}
	
	/**
	 * 获取名称为dataName且值为value的数据项的所有相关的关键字列表。
	 */
	protected abstract IDataValue[] getDataKeyValues(int category, String dataName, IDataValue value, IDataValue[] keyValues);

	/**
	 * 保存制定的数据值。
	 */
	public IDataValue[] putData(int category, IDataValue data, IDataValue[] keyValues) {
		// Replaces whatever was stored under the name and returns what was there; for example,
		// with x holding [a,b], putting c stores c and returns [a,b].
		Map<String, Object> map = this.getOrCreateCategory(category, keyValues);
		Object obj = map.get(data.getName());
		map.put(data.getName(), data);
		if (obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<IDataValue> list = (List<IDataValue>)obj;
			return list.toArray(new IDataValue[list.size()]);
		} else if (obj != null){
			return new IDataValue[] { (IDataValue)obj };
		} else {
			return IDataValue.EMPTY_ARRAY;
		}
	}
	
	/**
	 * 专供内部调用，强制设置数据。使用时务必谨慎。
	 */
	public void forcePutData(int category, String id, IDataValue data, IDataValue[] keyValues) {
		Map<String, Object> map = this.getOrCreateCategory(category, keyValues);
		// A value whose name differs from id is stored as a clone named id, so the stored name
		// matches its key.
		if (data != null && !id.equals(data.getName())) {
			data = data.clone(id);
		}
		// A null data stores a null entry, which getData and collectData treat as missing.
		map.put(id, data);
	}
	
	/**
	 * 增加制定的数据值。
	 */
	public boolean addData(int category, IDataValue data, IDataValue[] keyValues) {
		// Grows the entry in three steps: absent stores the value, a single value becomes a pooled
		// list [a,b], and a list gets the value appended, so adding a, b, c gives [a,b,c]; it
		// always returns true.
		Map<String, Object> map = this.getOrCreateCategory(category, keyValues);
		Object obj = map.get(data.getName());
		if (obj instanceof List<?>) {
			@SuppressWarnings("unchecked")
			List<IDataValue> list = (List<IDataValue>)obj;
			list.add(data);
		} else if (obj != null){
			List<IDataValue> list = this.perforOptimizer.getCollectionPool().getList(true);
			list.add((IDataValue)obj);
			list.add(data);
			map.put(data.getName(), list);
		} else {
			map.put(data.getName(), data);
		}
		return true;
	}
		
	/**
	 * 清除指定类型的数据。
	 */
	public void clearData(int category) {
		// Out-of-range categories are ignored; the map is emptied but kept in its slot.
		if (category >= this.dataCache.size())
			return;
		
		Map<String, Object> map = this.dataCache.get(category);
		if (map != null) {
			map.clear();
		}
	}
	
	/**
	 * Clears every category except the given one; for example, with four categories and category
	 * 2, slots 0, 1 and 3 are cleared. A category past the end clears them all.
	 */
	public void clearDataWithout(int category) {
		//先清除category之前的。
		for (int i = 0; i < category; i++) {
			if (i >= this.dataCache.size())
				break;						
			Map<String, Object> map = this.dataCache.get(i);
			if (map != null) {
				map.clear();
			}
		}
		//清除category之后的。
		for (int i = this.dataCache.size() - 1; i > category; --i) {
			Map<String, Object> map = this.dataCache.get(i);
			if (map != null) {
				map.clear();
			}
		}
	}
	
	/**
	 * 清除所有的数据。
	 */
	public void clearAllData() {
		// Empties each map, then drops the maps from the list; unlike disposeAllData, they are not
		// returned to the pool.
		for (int i = 0; i < this.dataCache.size(); i++) {
			this.clearData(i);
		}
		this.dataCache.clear();
	}
	
	/**
	 * 设置指定的结果数据值。原有的值会被替换。
	 */
	public final IDataValue[] setResultValue(IDataValue value, IDataValue[] keyValues, IMessageMonitor monitor) {
		// keyValues and monitor are ignored. The value always goes to the result category.
		return this.putData(XData.DATA_CATEGORY_RESULT, value, null);
	}

	/**
	 * 添加制定的数据值。
	 */
	public final boolean addResultValue(IDataValue value, IDataValue[] keyValues, IMessageMonitor monitor) {
		// The key values and monitor are not used; the value is always added to the result
		// category.
		return this.addData(XData.DATA_CATEGORY_RESULT, value, null);
	}
	
	/**
	 * 计算指定的结果数据。包括常量(CONST)和结果(RESULT)。
	 */
	public final IDataValue computeResultValue(String id, IDataValue[] keyValues, IMessageMonitor monitor) {
		// A ProblemException is reported to the monitor and other exceptions are reported with
		// their message, both giving null; Reported is rethrown as it is.
		try {
			// The result category is checked before the static one. The first non-null result is
			// returned.
			IDataValue value = this.getResultValue(XData.DATA_CATEGORY_RESULT, id, monitor);
			if (value == null) {
				value = this.getResultValue(XData.DATA_CATEGORY_STATIC, id, monitor);
			}
			return value;
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(), monitor);
		} catch (Reported e) {
			throw e;
		} catch(Exception e) {
			ProblemUtil.report(e,new StringBuilder("取结果值时发生了意外的异常：").append(e.getMessage()).toString(),e, monitor);
		}
		return null;
	}
	
	/**
	 * Collects every non-null entry named id in the category and resolves one value from them.
	 */
	protected IDataValue getResultValue(int category, String id, IMessageMonitor monitor) throws ProblemException {
		IDataValue value = null;
		List<IDataValue> buffer = this.getDataBuffer();
		buffer.clear();
		this.collectData(buffer, category, id, null);
		// No entries gives null, one entry goes to getValueFromSingle and more go to
		// getValueFromMulty.
		switch(buffer.size()) {
		case 0:
			//no operation.
			break;
		case 1:
			value = this.getValueFromSingle(buffer.get(0), id, category, monitor);
			break;
		default:
			value = this.getValueFromMulty(buffer.toArray(new IDataValue[buffer.size()]), id, category, monitor);
			break;
		}
		return value;
	}
	
	/**
	 * Entries of result type hold an IDataProvider that is run here.
	 */
	protected IDataValue getValueFromSingle(IDataValue data, String id, int category, IMessageMonitor monitor) throws ProblemException {
		if (data != null) {
			if (data.getType() == XData.DATA_TYPE_RESULT) {
				IDataProvider provider = (IDataProvider) data.getValue();
				// Stores null under id before running the provider, so a nested lookup of the same
				// id during evaluation finds nothing and gets null rather than running the
				// provider again.
				this.forcePutData(category, id, null, null);
				data = provider.getValue(monitor);
				if (XData.DEBUG) {
					// Debug output is sent only when XData.DEBUG is on.
					monitor.debug(0,  new StringBuilder("计算得数值：").append(data).toString(), this);
				}
			}

			// Only a defined value is cached, replacing the provider; otherwise the entry stays
			// null.
			if (data != null && !data.isUndefined()) {
				this.forcePutData(category, id, data, null);
			}
		}
		return data;
	}
	
	/**
	 * Of the plain defined values, the last in array order is kept; result providers are gathered,
	 * then sorted and run.
	 */
	protected IDataValue getValueFromMulty(IDataValue[] datas, String id, int category, IMessageMonitor monitor) throws ProblemException {
		IDataValue data = null, value = null;
		List<IResultDataProvider> providers = null;
		for(int i = 0; i < datas.length; ++i) {
			value = datas[i];
			if (value != null) {
				if (value.getType() == XData.DATA_TYPE_RESULT) {
					IResultDataProvider provider = (IResultDataProvider) value.getValue();
					if (provider != null) {
						if (providers == null) {
							providers = new ArrayList<IResultDataProvider>();
						}
						providers.add(provider);
					}
				} else if (value != null && !value.isUndefined()) {
					data = value;
				}
			}
		}
		
		if (providers != null && providers.size() != 0) {
			IDataValue backup = data;
			// While the providers run, the cache holds only the plain value, or null, so nested
			// lookups of id see that value.
			this.forcePutData(category, id, data, null);
			// Providers run in the order of ResultDataProviderComparator.DEFAULT; each defined
			// result overwrites data and the cache, so the last defined result wins.
			Collections.sort(providers, ResultDataProviderComparator.DEFAULT);
			for (int i = 0; i < providers.size(); ++i) {
				IResultDataProvider resultProvider = providers.get(i);
				value = resultProvider.getValue(monitor);

				if (value != null && !value.isUndefined()) {
					data = value;
					this.forcePutData(category, id, data, null);
				}
			}
			if (data == null) {
				data = backup;
			}
		}
		
		// Without providers the stored list stays as it is unless the chosen value's name differs
		// from id; then it is replaced by a clone named id.
		if (data != null && !id.equals(data.getName())) {
			this.forcePutData(category, id, data, null);
		}
		return data;
	}
	
	/**
	 * The key values are not used; the whole result category is cleared.
	 */
	public void clearResultValue(IDataValue[] keyValues) {
		this.clearData(XData.DATA_CATEGORY_RESULT);
	}
	
	/**
	 * 获取数据缓存器。
	 */
	protected List<Map<String, Object>> getDataCache() {
		return this.dataCache;
	}
	
	/**
	 * 确保缓存中存在指定的数据组。
	 */
	protected Map<String, Object> getOrCreateCategory(int category, IDataValue[] keyValues) {
		// Pads with null slots up to the category; for example, with size 1 and category 3, slots
		// 1 to 3 are added and a pooled map is put in slot 3.
		while (this.dataCache.size() <= category) {
			this.dataCache.add(null);
		}
		Map<String, Object> map = this.dataCache.get(category);
		if (map == null) {
			map = this.perforOptimizer.getCollectionPool().getMap();
			this.dataCache.set(category, map);
		}
		return map;
	}

	/**
	 * 如果缓存中存在指定的数据组，则返回，否则返回null。
	 */
	protected Map<String, Object> findCatetory(int category, IDataValue[] keyValues) {
		// Read-only lookup that never creates a category.
		return (category < this.dataCache.size()) ? this.dataCache.get(category) : null;
	}
	
	/**
	 * Each map is emptied and returned to the pool, leaving a null slot; the list itself goes back
	 * in dispose.
	 */
	protected void disposeAllData() {
		//清理数据缓存。
		for (int i = this.dataCache.size() - 1; i >= 0; --i) {
			Map<String, Object> map = this.dataCache.get(i);
			if (map != null) {
				this.dataCache.set(i, null);
				map.clear();
				this.perforOptimizer.getCollectionPool().putMap(map);
			}
		}
	}
	
	
	/**
	 * Disposes the sub-contexts first, then the data maps, then returns the four collections. The
	 * guard keeps a second call from returning them twice, and the nulled fields make later data
	 * calls throw NullPointerException.
	 */
	@Override
	public void dispose() {
		if (!this.isDisposed()) {
			this.clearSubContexts();
			this.disposeAllData();
			this.perforOptimizer.getCollectionPool().putList(this.dataCache, true);
			this.perforOptimizer.getCollectionPool().putList(this.dataBuffer, true);
			this.perforOptimizer.getCollectionPool().putMap(this.subContexts);
			this.perforOptimizer.getCollectionPool().putMap(this.dataRedirectMap);
		}
		this.dataRedirectMap = null;
		this.subContexts = null;
		this.dataCache = null;
		this.dataBuffer = null;
		this.perforOptimizer = null;
	}

	/**
	 * The constructor always sets the optimizer, so only dispose makes this true.
	 */
	public boolean isDisposed() {
		if (this.perforOptimizer == null)
			return true;
		return false;
	}
	
	public IQueryExecutor<TContextData> getQueryExecutor(IMessageMonitor monitor) {
		return this.getQueryExecutor(XData.EXECUTOR_KIND_DEFAULT, monitor);
	}

	public IQueryExecutor<TContextData> getQueryExecutor(int kind, IMessageMonitor monitor) {
		// A new executor is requested from XData on each call, for this context's domain.
		return XData.createQueryExecutor(this.getDomain(), null, kind, monitor);
	}
	
	/**
	 * 获得性能优化器。
	 */
	public IPerformanceOptimizer getPerformanceOptimizer() {
		return this.perforOptimizer;
	}
	
	/**
	 * 返回用于采集指定数据的缓冲列表。
	 */
	public List<IDataValue> getDataBuffer() {
		return this.dataBuffer;
	}
	
	/**
	 * 设置用于采集指定数据的缓冲列表。
	 */
	public void setDataBuffer(List<IDataValue> buffer) {
		this.dataBuffer = buffer;
	}

	/**
	 * 根据名称获得属性的值。
	 * 
	 * @param name  指定属性的名称。
	 * @return  返回属性的值。
	 */
	public Object getProperty(String name) {
		return PropertyUtil.getProperty(this.properties, name);
	}

	/**
	 * 设置指定属性的值。
	 * 
	 * @param name  指定属性的名称。
	 * @param value  指定属性的值或为null代表移除此属性。
	 */
	public void setProperty(String name, Object value) {
		// The result is stored back, since PropertyUtil returns the array to keep.
		this.properties = PropertyUtil.setProperty(this.properties, name, value);
	}

	/**
	 * 获取当前对象所有属性的名称。
	 * 
	 * @return  返回属性名称的数组。如果没有属性须返回空数组。
	 */
	public String[] getPropertyNames() {
		return PropertyUtil.getPropertyNames(this.properties);		
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// No adaptor types are supported at this level.
		return null;
	}

	@Override
	public IDataValue[] getKeyValues(IDataValue[] adjusts, IQueryBlock block, IMessageMonitor monitor) {
		List<IDataValue> list = this.internalGetKeyValues(adjusts, block, monitor);
		return list.toArray(new IDataValue[list.size()]);
	}

	protected List<IDataValue> internalGetKeyValues(IDataValue[] adjusts, IQueryBlock block, IMessageMonitor monitor) {
		// Gives one value per block key in key order; a key with no value gets a typed null from
		// the data factory, so the size always equals the key count.
		List<IQueryKey> keys = block.getKeys();
		List<IDataValue> values = new ArrayList<IDataValue>(keys.size());
		for (int i = 0; i < keys.size(); ++i) {
			IQueryKey key = keys.get(i);
			IDataValue value = this.getKeyValue(key, adjusts, monitor);
			if (value != null) {
				values.add(value);
			} else {
				values.add(this.getDataFactory().getNull(key.getName(), key.getType()));
			}
		}
		return values;
	}

	protected IDataValue getKeyValue(IQueryKey key, IDataValue[] adjusts, IMessageMonitor monitor) {
		IDataValue value = null;
		if (adjusts != null) {
			// There is no break, so the last adjustment with a matching name wins; for example,
			// adjusts [k=1, k=2] give 2 for key k.
			for (int j = 0; j < adjusts.length; ++j) {
				if (key.getName().equals(adjusts[j].getName())) {
					value = adjusts[j];
				}
			}
		}
		value = this.combineKeyValue(value, key, monitor);
		return value;
	}

	/**
	 * key值的组合。
	 * <p>
	 * 如果key值为null，则使用取全局key值的方式。
	 *</p>
	 *<p>
	 * 如果key值无效，则交由processInvalidKeyValue处理。
	 *</p>
	 * <p>
	 * 如果key的值为偏移，则将偏移值应用到全局值上。如果找不到主键则按最初偏移值直接使用(这个可能有比较大的问题)
	 *</p>
	 */
	protected IDataValue combineKeyValue(IDataValue value, IQueryKey key, IMessageMonitor monitor) {
		// Valid values that are not offsets pass through unchanged; an offset whose primary is
		// missing triggers a warning and the offset itself is returned.
		if (value == null) {
			//取全局值。
			value = this.getGlobalKeyValue(key,monitor);
		} else if (!value.isValid()) {
			//可能需要进行特殊的处理。
			value = this.processInvalidKeyValue(value, key, monitor);
		} else if(value.isOffset()) {
			//取当前上下文内的数据来进行处理。
			IDataValue primary = this.getGlobalKeyValue(key, monitor);
			if (primary != null) {
				value = this.processOffsetKeyValue(primary, value, key, monitor);
			} else {
				ProblemUtil.warn(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.WARN_PRIMARY_OF_OFFSET_MISS,"偏移值对应的主键值丢失，偏移值直接用于计算很可能导致计算结果不正确。", 
					value, this, monitor);
			}
		} //value 与 全局值是一样的，不需要做处理。
		return value;
	}

	/**
	 * 获得全局key值。
	 */
	protected IDataValue getGlobalKeyValue(IQueryKey key, IMessageMonitor monitor) {
		try {
			// Global key values are read from the key category, in a sub-context (a floating region)
			// from the root when it holds none itself. A ProblemException is reported and null is
			// returned.
			IDataValue value = this.getData(XData.DATA_CATEGORY_KEY, 0, key.getName(), null);
			// The root is asked only when this context has a parent and found nothing in its own
			// key category.
			return (value != null || this.parent == null) ? value : this.root().getData(XData.DATA_CATEGORY_KEY, 0, key.getName(), null);
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(), monitor);
			if (XData.DEBUG) 
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
		}
		return null;
	}

	/**
	 * 处理无效的key值。
	 */
	protected IDataValue processInvalidKeyValue(IDataValue invalid, IQueryKey key, IMessageMonitor monitor) {
		// By default the invalid value is returned unchanged; subclasses can override this.
		return invalid;
	}

	/**
	 * 将偏移key值应用到主键值上。
	 */
	protected abstract IDataValue processOffsetKeyValue(IDataValue primary, IDataValue value, IQueryKey key, IMessageMonitor monitor);
}
/*EOF*/
