/*
 * Presents several underlying data sets as one cursor over a query block, moving them all
 * together. The constructor puts the region's static values into the shared context. Each
 * successful first, next or move recomputes the position, then rebuilds the current data in order:
 * key values from the per-key providers, front data tied to those keys, and back providers
 * registered by value ID. The full-record flag lets the cursor go on while at least one data set
 * still moves, and makes the record count the largest rather than the smallest. executeUpdaters
 * later runs the region's updatables against the context, and dispose releases the region.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataSet;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.execute.ExecuteRegion;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.FlagHolder;

import java.util.List;
import java.util.Map;

public abstract class StructuredQueryResult<TContextData, TBlock extends IQueryBlock> extends FlagHolder implements IQueryResult {

	private TBlock block;

	private IQueryContext<TContextData> context;

	private ExecuteRegion<TContextData> executeRegion;
	
	/**
	 * One slot per block key, filled by computeKeyValues; a slot stays null when that key's
	 * provider is missing or yields null.
	 */
	private IDataValue[] currentKeyValues;

	/**
	 * Cached count; null means not yet computed, and invalidRecordCount or dispose resets it.
	 */
	private Integer recordCount;
	
	/**
	 * -1 until a move succeeds, and again after dispose.
	 */
	private int position;

	/**
	 * The fields must be assigned before putStaticData runs, because it reads both executeRegion
	 * and context.
	 */
	public StructuredQueryResult(TBlock block, ExecuteRegion<TContextData> region, IQueryContext<TContextData> context) {
		this.block = block;
		this.executeRegion = region;
		this.context = context;
		this.position = -1;
		this.recordCount = null;
		putStaticData();
	}
	
	protected void putStaticData() {
		// Static values are added with null keys, so they are in the context before any cursor
		// movement.
		for (IDataValue value : this.executeRegion.staticValues.values()) {
			this.context.addData(XData.DATA_CATEGORY_STATIC, value, null);
		}
	}
	
	@Override
	public boolean isIgnore() {
		return this.getFlag(XData.FLAG_IGNORE);
	}
	
	@Override
	public void setIgnore(boolean ignore) {
		this.setFlag(XData.FLAG_IGNORE, ignore);
	}
	
	public boolean isFullRecord() {
		return this.getFlag(XData.FLAG_FULL);
	}
	
	public void setFullRecord(boolean full) {
		this.setFlag(XData.FLAG_FULL, full);
	}
	
	@Override
	public boolean isStatic() {
		return this.getFlag(XData.FLAG_STATIC);
	}
	
	@Override
	public IQueryField getField(IQueryKey key) throws ProblemException {
		// A key outside the block is an error; a key in the block whose provider is missing is
		// still rejected by getKeyDataProvider with a warning-level problem.
		if (!this.block.getKeys().contains(key)) {
			throw new ProblemException(ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, 720920, "指定的键[" + (key != null ? key.getName() : "null") + "]不属于该查询的结果集", key, this));
		}
		IDataProvider dataProvider = this.getKeyDataProvider(key);
		return this.createField(key, dataProvider);
	}
	
	public IDataProvider getKeyDataProvider(IQueryKey key) throws ProblemException {
		// computeKeyValues calls this too, and there it catches the thrown problem and reports it
		// through the monitor instead.
		IDataProvider provider = this.executeRegion.keyValueProvider.get(key);
		if (provider == null) {
			throw new ProblemException(ProblemUtil.createWarning(XData.PROBLEM_KIND_RESULT, 720921, "结果集中没有指定键[" + (key != null ? key.getName() : "null") + "]的数据提供器", key, this));
		}
		return provider;
	}
	
	@Override
	public IQueryField getField(IQueryColumn column) throws ProblemException {
		if (!this.checkColumn(column)) {
			throw new ProblemException(ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, 720910, "指定的列不属于该查询的结果集", column, this));
		}
		return this.createField(column);
	}

	protected abstract boolean checkColumn(IQueryColumn column);

	protected StructuredQueryField<TContextData, TBlock> createField(IQueryColumn column) throws ProblemException {
		return new StructuredQueryField<TContextData, TBlock>(this, column, this.context);
	}

	protected StructuredKeyField<TContextData, TBlock> createField(IQueryKey key, IDataProvider dataProvider) throws ProblemException {
		return new StructuredKeyField<TContextData, TBlock>(this, key, dataProvider, this.context);
	}
	
	@Override
	public int getRecordCount() throws ProblemException {
		// Computed once and cached; subclasses call invalidRecordCount when the underlying counts
		// may have changed.
		if (this.recordCount == null) {
			Integer count = null;
			boolean full = this.isFullRecord();
			// Example: data sets with 5, 3 and 7 records give 7 in full-record mode and 3
			// otherwise. With no data sets the count is 0.
			for (int i = 0; i < this.executeRegion.dataSets.size(); i++) {
				int c = this.executeRegion.dataSets.get(i).getRecordCount();
				if (count == null) {
					count = c;
				} else {
					if (full) {
						if (count < c) {
							count = c;
						}
					} else {
						if (count > c) {
							count = c;
						}
					}
				}
			}
			this.recordCount = (count != null ? count : 0);
		}
		return this.recordCount;
	}
	
	protected void invalidRecordCount() {
		this.recordCount = null;
	}
	
	@Override
	public int getTotalCount() throws ProblemException {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean first(IMessageMonitor monitor) {
		// moved is true only if there is at least one data set and every one of them moves. The
		// loop still advances every set after one fails, so the sets stay aligned.
		boolean moved = (this.executeRegion.dataSets.size() != 0);
		boolean anyMoved = false;
		for (int i = 0; i < this.executeRegion.dataSets.size(); i++) {
			if (!this.executeRegion.dataSets.get(i).first(monitor)) {
				moved = false;
			} else {
				anyMoved = true;
			}
		}
		// Succeeds when all sets moved, when full-record mode is on and at least one moved, or
		// whenever the result is static. Example: two sets where only one moves give true in full
		// mode and false otherwise.
		if ((!moved && (!anyMoved || !this.isFullRecord())) && !this.isStatic()) {	// 静态结果集只能执行first()。
			return false;
		} else {
			this.refreshCurrentData(monitor);
			return true;
		}
	}

	@Override
	public boolean next(IMessageMonitor monitor) {
		// A static result reports a problem through the monitor and returns false without touching
		// any data set.
		if (this.isStatic()) {
			IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, ProblemConstants.ERROR_STATIC_RESULT, "无法对静态的结果集执行next，请使用first方法。", this, this);
			ProblemUtil.error(problem, monitor);
			return false;
		}
		
		boolean moved = (this.executeRegion.dataSets.size() != 0);
		boolean anyMoved = false;
		for (int i = 0; i < this.executeRegion.dataSets.size(); i++) {
			if (!this.executeRegion.dataSets.get(i).next(monitor)) {
				moved = false;
			} else {
				anyMoved = true;
			}
		}
		// Same success rule as first, without the static exception.
		if (!moved && (!anyMoved || !this.isFullRecord())) {
			return false;
		} else {
			this.refreshCurrentData(monitor);
			return true;
		}
	}

	@Override
	public boolean move(int offset, boolean absolute, IMessageMonitor monitor) {
		// Offset and absolute are passed unchanged to every data set; success follows the same
		// rule as next.
		if (this.isStatic()) {
			IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, ProblemConstants.ERROR_STATIC_RESULT, "无法对静态的结果集执行move，请使用first方法。", this, this);
			ProblemUtil.error(problem, monitor);
			return false;
		}
		
		boolean moved = (this.executeRegion.dataSets.size() != 0);
		boolean anyMoved = false;
		for (int i = 0; i < this.executeRegion.dataSets.size(); i++) {
			if (!this.executeRegion.dataSets.get(i).move(offset, absolute, monitor)) {
				moved = false;
			} else {
				anyMoved = true;
			}
		}
		if (!moved && (!anyMoved || !this.isFullRecord())) {
			return false;
		} else {
			this.refreshCurrentData(monitor);
			return true;
		}
	}

	@Override
	public boolean move(long rowIDHigh, long rowIDLow, IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	// 确保  position 与 当前数据一致。
	protected int computePosition(IMessageMonitor monitor) {
		// In full-record mode, sets at -1 are skipped, so the position comes from the sets that
		// still have data. Example: positions 4, -1, 4 give 4 in full mode. Outside full mode the
		// -1 is reported as a mismatch, yet the first value, 4, is still returned. If every set is
		// skipped, the result is -1.
		if (this.isStatic()) {
			return 0;
		}
		Integer pos = null;
		boolean full = this.isFullRecord();
		for (int i = 0; i < this.executeRegion.dataSets.size(); i++) {
			int p = this.executeRegion.dataSets.get(i).getPosition();
			if (p == -1 && full) {
				continue;
			}
			if (pos == null) {
				pos = p;
			} else {
				if (pos != p) {
					ProblemUtil.error(XData.PROBLEM_KIND_RESULT, 720911, "结果集的位置信息存在问题，无法取得正确的位置", this.executeRegion.dataSets.get(i), this, monitor);
				}
			}
		}
		return (pos != null) ? pos : -1;
	}
	
	@Override
	public int getPosition() {
		return this.position;
	}
	
	@Override
	public long getRowID_High() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getRowID_Low() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean append(IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean delete(IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean checkModifies(IMessageMonitor msger) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int checkExist(IDataValue[] values) {
		return -1;
	}
	
	protected void refreshCurrentData(IMessageMonitor monitor) {
		// The position is set first because computeCurrentData's debug output reads getPosition.
		this.position = this.computePosition(monitor);
		this.computeCurrentData(monitor);
	}
	
	protected void computeCurrentData(IMessageMonitor monitor) {
		// Clears the previous record's result values so nothing from the last row remains.
		this.context.clearResultValue(null);
		
		if (XData.DEBUG) {
			monitor.debug(0, "结果集[" + this.getBlock().toString() + "]在POS=" + this.getPosition() + "处开始计算各数值...", this);
		}
		
		// 维度。
		this.currentKeyValues = this.computeKeyValues(monitor);
		
		// 前置数据。
		this.computeFrontData(this.currentKeyValues, monitor);
		
		// 后置数据。
		this.putBackDataProvider(this.currentKeyValues, monitor);
	}
	
	protected IDataValue[] computeKeyValues(IMessageMonitor monitor) {
		// A failure on one key is reported and the loop moves on, so the array always has the
		// block's key count with possible null gaps.
		IDataValue[] keyValues = new IDataValue[this.block.getKeyCount()];
		for (int i = 0; i < this.block.getKeyCount(); i++) {
			try {
				IQueryKey key = this.block.getKey(i);
				IDataProvider provider = this.getKeyDataProvider(key);
				IDataValue value = provider.getValue(monitor);
				if (XData.DEBUG) {
					monitor.debug(0, "计算得键值：" + value, this);
				}
				if (value != null) {
					this.context.addResultValue(value, null, monitor);
					keyValues[i] = value;
				} else {
					IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, 720914, "结果集在计算键值[" + key.getName() + "]的数据时返回了null", provider, this);
					ProblemUtil.error(problem, monitor);
				}
			} catch (ProblemException e) {
				ProblemUtil.error(e.getProblem(), monitor);
			}
		}
		return keyValues;
	}

	protected void computeFrontData(IDataValue[] keyValues, IMessageMonitor monitor) {
		for (int i = 0; i < this.executeRegion.frontDataProviders.size(); i++) {
			try {
				IDataProvider provider = this.executeRegion.frontDataProviders.get(i);
				IDataValue value = provider.getValue(monitor);
				if (XData.DEBUG) {
					monitor.debug(0, "计算得数值：" + value, this);
				}
				if (value != null) {
					// Front values are stored against the current key values, which is why keys
					// are computed before front data.
					this.context.addResultValue(value, keyValues, monitor);
				} else {
					IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, 720914, "结果集在计算数据时返回了null", provider, this);
					ProblemUtil.error(problem, monitor);
				}
			} catch (ProblemException e) {
				ProblemUtil.error(e.getProblem(), monitor);
			}
		}
	}

	protected void putBackDataProvider(IDataValue[] keyValues, IMessageMonitor monitor) {
		// Back providers are not evaluated here; each is handed to QueryUtil.addResultValue under
		// its own value ID.
		for (Map.Entry<String, IResultDataProvider> entry : this.executeRegion.backDataProviders.entrySet()) {
			IResultDataProvider provider = entry.getValue();
			QueryUtil.addResultValue(provider.getValueID(), provider, this.context, monitor);
		}
	}
	
	public boolean executeUpdaters(IMessageMonitor monitor) throws ProblemException {
		monitor.enter(StructuredQueryResult.class, this.getClass().getSimpleName(), "executeUpdaters");
		try {
			// An invalid position is reported but does not stop the updaters from running.
			if (this.getPosition() == -1) {
				ProblemUtil.error(XData.PROBLEM_KIND_RESULT, 720912, "当前结果集处于无效的位置，应在执行next或first之后再进行更新", this, this, monitor);
			}
			boolean success = true;
			// Updatables run from last to first. A failure in one is reported, the rest still run,
			// and the method then returns false.
			for (int i = this.executeRegion.updatables.size() - 1; i >= 0; i--) {
				try {
					this.executeRegion.updatables.get(i).update(this.context, monitor);
				} catch (ProblemException e) {
					ProblemUtil.error(e.getProblem(), monitor);
					success = false;
				}
			}
			return success;
		} finally {
			// The exit call is in finally so it always pairs with the enter call, even when a
			// ProblemException escapes.
			monitor.exit(StructuredQueryResult.class, this.getClass().getSimpleName(), "executeUpdaters");
		}
	}
	
	public IQueryContext<TContextData> getContext() {
		return this.context;
	}
	
	public IDataValue[] getCurrentKeyValues() {
		return this.currentKeyValues;
	}
	
	public TBlock getBlock() {
		return this.block;
	}
	
	protected List<? extends IResultDataProvider> getFrontDataProviders() {
		return this.executeRegion.frontDataProviders;
	}
	
	protected List<? extends IUpdatable> getUpdatables() {
		return this.executeRegion.updatables;
	}

	protected List<? extends IDataSet> getDataSets() {
		return this.executeRegion.dataSets;
	}
	
	public ExecuteRegion<TContextData> getExecuteRegion() {
		return this.executeRegion;
	}
	
	@Override
	public void dispose() {
		// After the first call executeRegion is null, so calling dispose again does not dispose
		// the region twice.
		if (!this.isDisposed()) {
			this.executeRegion.dispose();
		}
		// 对外引用置空。
		this.block = null;
		this.context = null;
		this.currentKeyValues = null;
		this.recordCount = null;
		this.position = -1;
		
		this.executeRegion = null;
	}
	
	public boolean isDisposed() {
		// The disposed state is derived only from executeRegion being null, which dispose sets at
		// its end.
		if (this.executeRegion == null) {
			return true;
		} else {
			return false;
		}
	}

}
