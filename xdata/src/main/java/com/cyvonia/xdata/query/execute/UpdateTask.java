/*
 * Task that, when executed, registers an updater with the network's primary execute region.
 * Readiness is refused while no updater is set, and the updater is exposed through getAdaptor; the
 * key values are kept for callers and cleared with the updater on dispose.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * @param <TContextData>
 * 
 * 数据更新任务
 * 
 */
public class UpdateTask<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>> extends StructuredQueryTask<TContextData, TNetwork> implements IQueryTask<TContextData> {

    public UpdateTask(String resultID, String title, IUpdatable updatable, IDataValue[] keyValues, IQueryLeaf source, IQueryBlock belone, TNetwork qn) {
        super(resultID, title, source, belone, qn);
        this.updatable = updatable;
        this.keyValues = keyValues;
    }

    @Override
    protected boolean enterReady(IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // enterReady refuses readiness while no updater is set.
        if (updatable != null)
            return true;
        return false;
    }

    @Override
    protected boolean doExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
        monitor.enter(this.getClass(), this.getID(), "doExecute");
        try {
            // The updater goes to the network's primary region, which buildResult later passes to
            // the PrimaryQueryResult.
            appendUpdater(this.updatable, context, monitor);
            return updatable != null;
        } finally {
            monitor.exit(this.getClass(), this.getID(), "doExecute");
        }
    }

    /**
     * Subclasses can override this to register the updater elsewhere.
     */
    protected void appendUpdater(IUpdatable updatable, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        network().addUpdater(updatable);
    }

    public IUpdatable getUpdatable() {
        return updatable;
    }

    public void setUpdatable(IUpdatable updatable) {
        this.updatable = updatable;
    }

    public IDataValue[] getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(IDataValue[] keyValues) {
        this.keyValues = keyValues;
    }

    private IUpdatable updatable;
    private IDataValue[] keyValues;

    @SuppressWarnings({ "unchecked" })
    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        if (IUpdatable.class.equals(clazz)) {
            return (TAdaptor) updatable;
        }

        return super.getAdaptor(clazz);
    }

    @Override
    public void dispose() {
        // Fields are released before the base class disposes.
        this.updatable = null;
        this.keyValues = null;
        super.dispose();
    }

}
