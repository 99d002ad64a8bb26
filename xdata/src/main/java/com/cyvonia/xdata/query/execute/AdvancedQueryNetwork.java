/*
 * Extends the structured network with one ExecuteRegion per query region, keyed by region name.
 * Each region gets a sub-context of the primary region's context. A task whose owning block is a
 * query region is executed against that region's context instead of the primary one. Results for a
 * region are wrapped in a RegionQueryResult over its execute region, with the region's flag value
 * copied in. The region map is borrowed from the performance optimizer's collection pool and
 * handed back on dispose.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IAdvancedNetwork;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.query.RegionQueryResult;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.Map;

public class AdvancedQueryNetwork<TContextData> extends StructuredQueryNetwork<TContextData> implements IAdvancedNetwork<TContextData> {
	/**
	 * Keyed by region name. Adding a region under a name already present replaces the earlier
	 * entry.
	 */
	private Map<String, ExecuteRegion<TContextData>> regionMap;

	/**
	 * @param context 数据的上下文
	 * @param pfer 性能优化器
	 */
	public AdvancedQueryNetwork(IDataContext<TContextData> context, IPerformanceOptimizer pfer) {
		super(context, pfer);
		regionMap = pfer.getCollectionPool().getMap();
	}

	public ExecuteRegion<TContextData> addExecuteRegion(IQueryRegion queryRegion) {
		// The region's context is derived from the primary region's context under the region's
		// name, so region data sits in its own sub-context.
		IDataContext<TContextData> subContext = this.getPrimaryRegion().context.newSubContext(queryRegion.getName());
		ExecuteRegion<TContextData> er = new ExecuteRegion<TContextData>(queryRegion.getName(), subContext, this.getPerforOptimizer());
		regionMap.put(er.id, er);
		return er;
	}
	
	public ExecuteRegion<TContextData> getExecuteRegion(String id) {
		return regionMap.get(id);
	}

	@Override
	public IQueryResult getResult(IQueryRegion queryRegion, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		ExecuteRegion<TContextData> er = this.getExecuteRegion(queryRegion.getName());
		// Returns null for a region that was never added through addExecuteRegion.
		if (er == null) {
			return null;
		}
		RegionQueryResult<TContextData> result = new RegionQueryResult<>(queryRegion, er, (IQueryContext<TContextData>) er.context);
		result.setFlagValue(queryRegion.getFlagValue());
		return result;
	}
	
	@Override
	protected void executeTask(String taskID, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		IQueryTask<TContextData> task = this.getTask(taskID);
		try {
			// A ProblemException from the task is reported to the monitor and not rethrown, so
			// executeTask itself never throws it.
			task.execute(this.getBeloneContext(task, context, monitor), monitor);
		} catch (ProblemException e) {
			monitor.error(e.getProblem());
		}
	}
	
	protected IQueryContext<TContextData> getBeloneContext(IQueryTask<TContextData> task, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// Only structured tasks have an owning block. Any other task, or a structured task in a
		// non-region block, runs in the primary region's context.
		if (task instanceof StructuredQueryTask) {
			IQueryBlock block = ((StructuredQueryTask<TContextData, ?>)task).getBelone();
			if (block instanceof IQueryRegion) {
				IQueryRegion qr = (IQueryRegion) block;
				ExecuteRegion<TContextData> er = this.getExecuteRegion(qr.getName());
				return (IQueryContext<TContextData>) er.context;
			}
		} 
		return (IQueryContext<TContextData>) this.getPrimaryRegion().context;
	}

	@Override
	public void dispose() {
		if (regionMap != null) {
			regionMap.clear();
			// The map is cleared before it goes back to the pool, so the next borrower gets it
			// empty.
			this.getPerforOptimizer().getCollectionPool().putMap(regionMap);
		}
		
		// With the field set to null, a second dispose skips the pool return.
		regionMap = null;
		super.dispose();
	}

}
