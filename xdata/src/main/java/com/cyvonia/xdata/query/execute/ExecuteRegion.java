/*
 * Holds the working state of one execution scope: its data context, plus several lists and maps of
 * data sets, result providers, updatables, columns and static values. All of these collections are
 * borrowed from the performance optimizer's collection pool. On dispose they are cleared and
 * returned to the pool, and the data sets are disposed one by one first. Callers fill them through
 * the add methods or directly through the public final fields.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataSet;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;
import java.util.Map;

/**
 * 执行计算的区域
 *
 */
public class ExecuteRegion<TContextData> implements IDisposable {
	/**
	 * 性能优化器
	 */
	private IPerformanceOptimizer pfer;

	/**
	 * 执行区域的标识
	 */
	public final String id;

	/**
	 * 数据上下文
	 */
	public final IDataContext<TContextData> context;

	public final List<IDataSet> dataSets;
	
	/**
	 * Ordered list. Adding the same provider twice keeps both entries.
	 */
	public final List<IResultDataProvider> frontDataProviders;
	
	/**
	 * Keyed by the caller's ID, which is the task ID for compute tasks. A repeated ID replaces the
	 * earlier provider.
	 */
	public final Map<String, IResultDataProvider> backDataProviders;
	
	public final List<IUpdatable> updatables;

	public final Map<IQueryKey, IResultDataProvider> keyValueProvider;
	
	public final List<IQueryColumn> columns; 
	
	/**
	 * Keyed by each value's name, so a later value with the same name replaces the earlier one.
	 */
	public final Map<String, IDataValue> staticValues;

	/**
	 * @param id 执行区域的标识
	 * @param context 数据上下文
	 * @param pfer 性能优化器
	 */
	public ExecuteRegion(String id, IDataContext<TContextData> context, IPerformanceOptimizer pfer) {
		// The column list is borrowed from the pool here, so it is returned to the pool on dispose
		// like the other collections.
		this(id, pfer.getCollectionPool().getList(true), context, pfer);
	}

	/**
	 * @param id 执行区域的标识
	 * @param columns 列
	 * @param context 数据上下文
	 * @param pfer 性能优化器
	 */
	public ExecuteRegion(String id, List<IQueryColumn> columns,IDataContext<TContextData> context, IPerformanceOptimizer pfer) {
		this.pfer = pfer;
		// The region takes ownership of the given column list: dispose clears it and hands it to
		// the pool, so the caller must not keep using it.
		this.columns = columns;
		this.id = id;
		this.context = context;
		this.dataSets = pfer.getCollectionPool().getList(true);
		this.frontDataProviders = pfer.getCollectionPool().getList(true);
		this.backDataProviders = pfer.getCollectionPool().getMap();
		this.updatables = pfer.getCollectionPool().getList(true);
		keyValueProvider = pfer.getCollectionPool().getMap();
		this.staticValues = pfer.getCollectionPool().getMap();
	}

	/**
	 * 追加一个数据集；
	 * @param dataSet 数据集
	 */
	public void addDataSet(IDataSet dataSet) {
		dataSets.add(dataSet);
	}
	
	/**
	 * 追加一个数据提供者
	 * @param dataProvider 数据提供者
	 */
	public void addFrontDataProvider(IResultDataProvider dataProvider) {
		frontDataProviders.add(dataProvider);
	}
	
	public void addBackDataProvider(String id, IResultDataProvider dataProvider) {
		this.backDataProviders.put(id, dataProvider);
	}
	
	public void addUpdater(IUpdatable updater) {
		updatables.add(updater);
	}
	
	public IResultDataProvider addKeyValueProvider(IQueryKey key, IResultDataProvider provider) {
		// Returns the provider that was stored before under the same key, or null if there was
		// none.
		return keyValueProvider.put(key, provider);
	}

	public IDataValue addStaticValue(IDataValue value) {
		// A null value is ignored and gives null. Otherwise the value is stored under its name,
		// and any earlier value with that name is returned.
		if (value == null) {
			return null;
		} else {
			return staticValues.put(value.getName(), value);
		}
	}

	protected void disposeDataSets() {
		// Each data set is disposed before the list is emptied, so the sets do not outlive the
		// region.
		for (int i = 0; i < dataSets.size(); i++) {
			dataSets.get(i).dispose();
		}
		dataSets.clear();
	}

	@Override
	public void dispose() {
		// The clearing and the return to the pool run only once, because pfer is set to null
		// afterwards and isDisposed checks only pfer.
		if (!this.isDisposed()) {
			this.disposeDataSets();
			columns.clear();
			frontDataProviders.clear();
			backDataProviders.clear();
			updatables.clear();
			keyValueProvider.clear();
			staticValues.clear();
			pfer.getCollectionPool().putList(dataSets, true);
			pfer.getCollectionPool().putList(columns, true);
			pfer.getCollectionPool().putList(frontDataProviders, true);
			pfer.getCollectionPool().putList(updatables, true);
			pfer.getCollectionPool().putMap(backDataProviders);
			pfer.getCollectionPool().putMap(keyValueProvider);
			pfer.getCollectionPool().putMap(staticValues);
		}
		pfer = null;
	}

	public boolean isDisposed() {
		return (pfer == null);
	}
}
