/*
 * Runs the update phase of a structured query by handing it to the updaters held by the query
 * result. Subclasses must supply a structured initializer. Problems already reported are rethrown,
 * and all other failures are logged to the monitor and give false.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.Reported;

/**
 * 结构化的查询执行器
 * 
 * @param <TContextData>
 *            查询上下文中数据类型
 * 
 */
public abstract class StructuredQueryExecutor<TContextData> extends
		AbstractQueryExecutor<TContextData> {
	@Override
	protected abstract StructuredQueryInitializer<TContextData, ?> createDefaultInitializer();
	
	@Override
	public boolean update(IQueryStatement statement, IQueryResult result, IQueryContext<TContextData> context,
			IQueryMonitor monitor) {
		monitor.enter(StructuredQueryExecutor.class, this.getClass().getSimpleName(), "update");
		try {
			// The cast expects a structured result. Any other result type throws here and is
			// reported through the generic exception branch below.
			StructuredQueryResult<TContextData, ?> sqResult = (StructuredQueryResult<TContextData, ?>) result;
			return sqResult.executeUpdaters(monitor);
		} catch (Reported e) {
			// Problems already marked as reported pass through unchanged rather than being logged
			// again.
			throw e;
		} catch (ProblemException e) {
			// A ProblemException's own problem is logged as an error, while other exceptions are
			// wrapped with a generic message.
			ProblemUtil.error(e.getProblem(), monitor);
			return false;
		} catch (Exception e) {
			ProblemUtil.report(e, "在更新数据时发生了异常", this, monitor);
			return false;
		} finally {
			monitor.exit(StructuredQueryExecutor.class, this.getClass().getSimpleName(), "update");
		}
	}
}
