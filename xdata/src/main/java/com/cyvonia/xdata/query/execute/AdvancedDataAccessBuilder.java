/*
 * Makes the structured builder create advanced compute and update tasks bound to an advanced
 * network. Advanced compute tasks can then place their providers in per-region execute regions.
 * Both factories use the result ID as both the task ID and the title, and take the owning block
 * from the source leaf.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xlib.IMessageMonitor;

public abstract class AdvancedDataAccessBuilder<TContextData, TNetwork extends AdvancedQueryNetwork<TContextData>> extends StructuredDataAccessBuilder<TContextData, TNetwork> {

	public AdvancedDataAccessBuilder(TNetwork network, IQueryRequest request) {
		super(network, request);
	}
	
	public AdvancedDataAccessBuilder(int interests, TNetwork network, IQueryRequest request) {
		super(interests, network, request);
	}


	@Override
	protected ComputeTask<TContextData, TNetwork> createComputeTask(String resultID, IComputable computable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		// The source leaf is dereferenced to get its owning block, so it must not be null.
		return new AdvancedComputeTask<>(resultID, resultID, computable, keyValues, source, source.getBelone(), network());
	}


	@Override
	protected UpdateTask<TContextData, TNetwork> createUpdateTask(String resultID, IUpdatable updatable, IDataValue[] keyValues,	IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
		return new AdvancedUpdateTask<>(resultID, resultID, updatable, keyValues, source, source.getBelone(), network());
	}
	
	
}
