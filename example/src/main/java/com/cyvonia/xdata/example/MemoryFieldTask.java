package com.cyvonia.xdata.example;

import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.query.execute.AdvancedQueryNetwork;
import com.cyvonia.xdata.query.execute.ExecuteRegion;
import com.cyvonia.xdata.query.execute.FieldQueryTask;
import com.cyvonia.xdata.query.execute.StructuredQueryNetwork;

/**
 * Reads a field: a fresh cursor over the rows of its table that hold the key values the context
 * gives for the task (request keys, restrictions and period offsets applied).
 */
public class MemoryFieldTask<TNetwork extends StructuredQueryNetwork<Object>> extends FieldQueryTask<Object, TNetwork> {

	public MemoryFieldTask(String taskID, String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source,
			TNetwork network) {
		super(taskID, resultID, field, keyValues, source, source.getBelone(), network);
	}

	/** A field placed in a floating region reads that region's rows, as AdvancedComputeTask does. */
	@Override
	protected ExecuteRegion<Object> getExecuteRegion(IQueryContext<Object> context, IQueryMonitor monitor) {
		if (getBelone() instanceof IQueryRegion && network() instanceof AdvancedQueryNetwork) {
			return ((AdvancedQueryNetwork<Object>) network()).getExecuteRegion(getBelone().getName());
		}
		return super.getExecuteRegion(context, monitor);
	}

	@Override
	protected boolean enterReady(IQueryContext<Object> context, IQueryMonitor monitor) {
		return getField() != null;
	}

	@Override
	protected IQueryResult getQueryResult(Object[] paras, IQueryContext<Object> context, IQueryMonitor monitor) {
		IDataValue[] keyValues = context.getKeyValues(getKeyValues(), getBelone(), monitor);
		return new MemoryResult((MemoryTable) getField().parent(), keyValues, context.getDataFactory());
	}

	@Override
	protected IQueryField getQueryField(IQueryResult queryResult, IQueryContext<Object> context, IQueryMonitor monitor) {
		return ((MemoryResult) queryResult).getField(getField().getName());
	}

	@Override
	protected IQueryField getKeyField(IQueryKey key, int keyIndex, IQueryResult queryResult, IQueryContext<Object> context,
			IQueryMonitor monitor) {
		// The first task of a block that reads a key provides its values; the rows of the others match.
		MemoryTable table = (MemoryTable) getField().parent();
		if (!table.getKeyNames().contains(key.getName()) || getExecuteRegion(context, monitor).keyValueProvider.containsKey(key)) {
			return null;
		}
		return ((MemoryResult) queryResult).getField(key.getName());
	}
}
