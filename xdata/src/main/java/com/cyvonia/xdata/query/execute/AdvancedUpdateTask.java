/*
 * Sends the task's updatable to the execute region that matches its owning query region, so
 * updates stay with that region's data instead of the primary region; any other owning block is
 * handled by the superclass.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IUpdatable;

public class AdvancedUpdateTask<TContextData, TNetwork extends AdvancedQueryNetwork<TContextData>>
		extends UpdateTask<TContextData, TNetwork> {

	public AdvancedUpdateTask(String resultID, String title, IUpdatable updatable, IDataValue[] keyValues, IQueryLeaf source, IQueryBlock belone, TNetwork qn) {
		super(resultID, title, updatable, keyValues, source, belone, qn);
	}


	@Override
	protected void appendUpdater(IUpdatable updatable, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		IQueryBlock block = this.getBelone();
		if (block instanceof IQueryRegion && network() instanceof AdvancedQueryNetwork) {
			IQueryRegion qr = (IQueryRegion)block;
			AdvancedQueryNetwork<TContextData> qn = this.network();
			// The region is looked up by the query region's name, so addExecuteRegion must already
			// have run for that region.
			ExecuteRegion<TContextData> er = qn.getExecuteRegion(qr.getName());
			er.addUpdater(updatable);
		} else {
			// Blocks that are not query regions fall back to the superclass handling; context and
			// monitor are used only on this path.
			super.appendUpdater(updatable, context, monitor);
		}
	}
}
