/*
 * Structured query network that reports task problems to the monitor instead of letting them
 * propagate. Each task is fetched by its execution id and run against the given context.
 */
package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.query.execute.StructuredQueryNetwork;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;
import com.cyvonia.xlib.problem.ProblemException;

public class ExtendedQueryNetwork<TContextData> extends StructuredQueryNetwork<TContextData> {

    public ExtendedQueryNetwork(IDataContext<TContextData> initContext, IPerformanceOptimizer performanceOptimizer) {
        super(initContext, performanceOptimizer);
    }

    @Override
    protected void executeTask(String execID, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        IQueryTask<TContextData> task = getTask(execID);
        // A ProblemException is caught and its problem passed to monitor.error, so that failure
        // does not abort the caller; other exceptions still propagate.
        try {
            task.execute(context, monitor);
        } catch (ProblemException e) {
            monitor.error(e.getProblem());
        }
    }
    
    
}
