/*
 * Visits the query in the order pass, after the builder has registered its tasks. It hands each
 * preexecutable child to the builder's network and turns each relying into strong task
 * dependencies. finish then creates an order manager, initializes it from the network and installs
 * it there, so it belongs after all children have been visited.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IPreexecutable;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;

public class StructuredDataAccessOrder<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>> implements IContainerVisitor<IQueryContext<TContextData>> {

    /**
     * A bit mask of visit kinds; interest accepts a kind that shares any bit with it.
     */
    private int interests;

    private StructuredDataAccessBuilder<TContextData, TNetwork> builder;

    public StructuredDataAccessOrder(StructuredDataAccessBuilder<TContextData, TNetwork> builder) {
        this.builder = builder;
        this.interests = XData.VISIT_KIND_ORDER;
    }

    @Override
    public boolean interest(int kind) {
        if((kind & interests) != 0) {
            return true;
        }
        return false;
    }

    public void start(IQueryContext<TContextData> context, IQueryMonitor monitor) {
    }

    public void finish(IQueryContext<TContextData> context, IQueryMonitor monitor) {
        StructuredOrderManager<TContextData> orderManager = createOrderManager();
        // The manager is initialized against the network before being installed, so the network
        // never holds a manager that was not initialized.
        orderManager.initialize(builder.network(), context, monitor);
        builder.network().setOrderManager(orderManager);
    }

    /**
     * Hook for subclasses to supply their own order manager.
     */
    protected StructuredOrderManager<TContextData> createOrderManager() {
        return new StructuredOrderManager<>();
    }

    public void enterStatement(IQueryStatement statement, IQueryContext<TContextData> context, IQueryMonitor monitor) {
    }

    public void exitStatement(IQueryStatement statement, IQueryContext<TContextData> context, IQueryMonitor monitor) {
    }

    @Override
    public boolean enterChild(int kind, Object child, IContainerVisiable parent, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        // A child may be both preexecutable and a relying; the two checks are independent and can
        // both apply.
        if (child instanceof IPreexecutable) {
            builder.network().addPreexecutable((IPreexecutable) child);
        }
        if (child instanceof IRelying) {
            buildRelying((IRelying<IRelyingSource, IRelyingTarget>) child, context, monitor);
        }
        return true;
    }

    protected boolean buildRelying(IRelying<IRelyingSource, IRelyingTarget> relying, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        monitor.enter(StructuredDataAccessOrder.class, getClass().getSimpleName(), "buildRelying");
        try {
            return doBuildRelying(relying, context, monitor);
        } finally {
            monitor.exit(StructuredDataAccessOrder.class, getClass().getSimpleName(), "buildRelying");
        }
    }

    protected boolean doBuildRelying(IRelying<IRelyingSource, IRelyingTarget> relying, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        String targetID = relying.getTarget().getDataID();
        // When the context redirects the target's data ID, dependencies attach to the tasks
        // registered under the redirected ID instead.
        String redirectID = context.getRedirectedID(targetID);
        if (redirectID != null) {
            targetID = redirectID;
        }
        // The source is looked up by leaf and the target by result ID, always at the strong level,
        // so one relying can link to several target tasks.
        if (builder.addTaskRelyingNormal(relying.getSource(), targetID, XData.RELYING_LEVEL_STRONG, monitor)) {
            monitor.debug(0, new StringBuilder("已通过[").append(relying.toString()).append("]建立了任务依赖。").toString(), this);
            return true;
        }
        monitor.debug(0, new StringBuilder("未通过[").append(relying.toString()).append("]建立任何任务依赖。").toString(), this);
        return false;
    }

    @Override
    public void exitChild(int kind, Object child, IContainerVisiable parent, IQueryContext<TContextData> data, IMessageMonitor monitor) {
    }
}
