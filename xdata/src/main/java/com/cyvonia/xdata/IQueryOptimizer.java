/*
 * Works on queries at three stages: a statement at compile time, a request at run time, and a
 * built network. Each optimizer also has a double priority.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;

public interface IQueryOptimizer<TContextData,TNetwork extends IQueryNetwork<TContextData>> extends IDisposable{
	
	double getPriority();
	
	boolean optimizeStatement(final IQueryStatement statement, final ICompileContext<TContextData> compileContext, final IMessageMonitor m);
	
	boolean optimizeRequest(final IQueryRequest request, final IQueryContext<TContextData> c, final IQueryMonitor m);
	
	/**
	 * Takes and returns the same TNetwork type, so optimizers can be chained by passing each
	 * result to the next.
	 */
	TNetwork optimizeNetwork(final IQueryRequest request, final TNetwork network, final IQueryContext<TContextData> c, final IQueryMonitor m);
}
