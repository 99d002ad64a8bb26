/*
 * Changes where a compute task places its result provider. When the task's owning block is a query
 * region, the provider goes to the execute region that the advanced network keeps under that
 * region's name. Otherwise it goes to the primary region, as in ComputeTask.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IResultDataProvider;

public class AdvancedComputeTask<TContextData, TNetwork extends AdvancedQueryNetwork<TContextData>> 
	extends ComputeTask<TContextData, TNetwork> {

	public AdvancedComputeTask(String resultID, String title, IComputable computable, IDataValue[] keyValues, IQueryLeaf source, IQueryBlock belone, TNetwork qn) {
		super(resultID, title, computable, keyValues, source, belone, qn);
	}


	@Override
	protected void appendDataProvider(IResultDataProvider provider, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		IQueryBlock block = this.getBelone();
		// The branch depends on the owning block. An IQueryRegion is looked up by name in the
		// network's region map, which is filled by addExecuteRegion.
		if ((block instanceof IQueryRegion) && (network() instanceof AdvancedQueryNetwork)) {
			IQueryRegion qr = (IQueryRegion) block;
			AdvancedQueryNetwork<TContextData> qn = this.network();
			ExecuteRegion<TContextData> er = qn.getExecuteRegion(qr.getName());
			super.appendDataProvider2Region(er, provider, context, monitor);
		} else {
			super.appendDataProvider(provider, context, monitor);
		}
	}
}
