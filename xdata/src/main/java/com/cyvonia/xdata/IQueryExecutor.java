/*
 * Compiles, checks, executes and updates query statements under an IQueryMonitor, working through
 * a replaceable IQueryInitializer. Compile and check both take a statement and an ICompileContext
 * and return a boolean. Execute and constuct take a whole IQueryRequest and a runtime
 * IQueryContext.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;

public interface IQueryExecutor<TContextData> extends IDisposable{

	/**
	 * The network type is a wildcard, so through this reference addOptimizer cannot be given a
	 * typed optimizer; the getters still work.
	 */
	IQueryInitializer<TContextData, ?> getInitializer();

	void setInitializer(IQueryInitializer<TContextData, ?> initializer);

	boolean compile(IQueryStatement statement, ICompileContext<TContextData> compileContext, IQueryMonitor m);
	
	boolean check(IQueryStatement statement, ICompileContext<TContextData> compileContext, IQueryMonitor m);

	void execute(IQueryRequest request, IQueryContext<TContextData> c, IQueryMonitor m);

	void constuct(IQueryRequest request, IQueryContext<TContextData> c, IQueryMonitor m);

	boolean update(IQueryStatement updater, IQueryResult adapter, IQueryContext<TContextData> c, IQueryMonitor m);

}
