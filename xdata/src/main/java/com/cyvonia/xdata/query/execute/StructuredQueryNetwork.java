/*
 * Query network that keeps tasks in a structured order and collects results in one primary execute
 * region. When an order manager is set, readiness and completion events are forwarded to it and it
 * decides each cycle's task list; without one the base class decides. Preexecutables run before
 * preparation, and buildResult wraps the primary region into a PrimaryQueryResult. Data sets,
 * providers and updaters, including those an UpdateTask registers while executing, are all stored
 * in that region.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataSet;
import com.cyvonia.xdata.IPreexecutable;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xdata.query.PrimaryQueryResult;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @param <TContextData>
 * 结构化的任务网络，以{@link com.cyvonia.xdata.IQueryBlock}与{@link com.cyvonia.xdata.IQueryLeaf}为单位的结构化遍历、顺序。<br>
 * 执行结果生成为{@link PrimaryQueryResult 基础查询结果}。
 * 
 */
public abstract class StructuredQueryNetwork<TContextData> extends AbstractQueryNetwork<TContextData> {

    public StructuredQueryNetwork(IDataContext<TContextData> context, IPerformanceOptimizer pfer) {
        super(pfer);

        // All data registration below goes to this single region, named primary.
        primaryRegion = new ExecuteRegion<>("primary", context, pfer);
    }

    public StructuredOrderManager<TContextData> getOrderManager() {
        return orderManager;
    }

    /**
     * Setting null falls back to the base class ordering; the manager's initialize is not called
     * here.
     */
    public void setOrderManager(StructuredOrderManager<TContextData> orderManager) {
        this.orderManager = orderManager;
    }

    private StructuredOrderManager<TContextData> orderManager;

    @Override
    protected void addReadyTask(String taskId) {
        // The base class records readiness first; the order manager then marks the task ready and
        // may advance its prefix.
        super.addReadyTask(taskId);

        if (orderManager != null)
            orderManager.setReady(taskId);
    }

    @Override
    protected void fireTaskCompleted(String taskID) {
        // The order manager records completion before the base class handles the event, so its
        // state already includes this task when the base class continues.
        if (orderManager != null)
            orderManager.setCompleted(taskID);

        super.fireTaskCompleted(taskID);
    }

    /**
     * 为顺序执行圈内的任务升序排序，由顺序管理器进行。
     *
     * @see com.cyvonia.xdata.query.execute.AbstractQueryNetwork#getCycleTaskSequence(java.util.Set, com.cyvonia.xdata.IQueryContext,
     * com.cyvonia.xdata.IQueryMonitor)
     */
    @Override
    protected List<String> getCycleTaskSequence(Set<String> readyTasks, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // The manager appends to the list from usingTaskSequence, or to a new one if that is null.
        if (orderManager != null)
            return orderManager.buildTaskSequence(readyTasks, this.usingTaskSequence(), context, monitor);

        return super.getCycleTaskSequence(readyTasks, context, monitor);
    }

    @Override
    protected void beforeCycle(int cycleTime, List<String> tasksToExecute, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        super.beforeCycle(cycleTime, tasksToExecute, context, monitor);
    }

    private List<IPreexecutable> preexecutables;

    /**
     * The list is created on first use; preexecutables later run in insertion order.
     */
    public void addPreexecutable(IPreexecutable pe) {
        if (this.preexecutables == null)
            preexecutables = new ArrayList<>();
        this.preexecutables.add(pe);
    }

    private ExecuteRegion<TContextData> primaryRegion;

    public void addDataSet(IDataSet dataSet) {
        primaryRegion.addDataSet(dataSet);
    }

    public void addFrontDataProvider(IResultDataProvider dataProvider) {
        primaryRegion.addFrontDataProvider(dataProvider);
    }

    public void addBackDataProvider(String id, IResultDataProvider dataProvider) {
        primaryRegion.addBackDataProvider(id, dataProvider);
    }

    public void addUpdater(IUpdatable updater) {
        primaryRegion.addUpdater(updater);
    }

    /**
     * Returns whatever the region returns for this key.
     */
    public IDataProvider addKeyValueProvider(IQueryKey key, IResultDataProvider dataProvider) {
        return primaryRegion.addKeyValueProvider(key, dataProvider);
    }

    @Override
    public IQueryTask<TContextData> removeTask(String id, IMessageMonitor monitor) {
        return super.removeTask(id, monitor);
    }

    @Override
    protected boolean doReplaceTask(String from, IQueryTask<TContextData> toTask, IMessageMonitor monitor) {
        boolean success = super.doReplaceTask(from, toTask, monitor);
        // With an order manager set, replace always throws, so a successful replacement ends in
        // UnsupportedOperationException.
        if (success && orderManager != null)
            success = orderManager.replace(from, toTask.getID());

        return success;
    }

    @Override
    public Collection<? extends IRelying<String, String>> replaceRelyingBySource(String from, String to, IMessageMonitor monitor) {

        return super.replaceRelyingBySource(from, to, monitor);
    }

    /**
     * Runs each preexecutable in the order it was added; does nothing when none were added.
     */
    protected void executePreexecutes(IQueryContext<TContextData> context, IQueryMonitor monitor) {
        if (this.preexecutables != null) {
            for (int i = 0; i < this.preexecutables.size(); i++) {
                IPreexecutable pe = this.preexecutables.get(i);
                pe.preexecute(context, monitor);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.cyvonia.xdata.query.execute.AbstractQueryNetwork#beforePrepare(com.cyvonia.xdata.IQueryContext, com.cyvonia.xdata.IQueryMonitor)
     */
    @Override
    protected void beforePrepare(IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Preexecutables run before the base class preparation.
        executePreexecutes(context, monitor);
        super.beforePrepare(context, monitor);
    }

    @Override
    protected IQueryResult buildResult(IQueryStatement statement, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // exit sits in finally so the monitor stays balanced even when building the result throws.
        monitor.enter(StructuredQueryNetwork.class, this.getClass().getSimpleName(), "buildResult");

        try {
            PrimaryQueryResult<TContextData> result = new PrimaryQueryResult<>(statement, this.getPrimaryRegion(), context);
            // The result carries the statement's flag value.
            result.setFlagValue(statement.getFlagValue());
            return result;
        } finally {
            monitor.exit(StructuredQueryNetwork.class, this.getClass().getSimpleName(), "buildResult");
        }
    }

    public ExecuteRegion<TContextData> getPrimaryRegion() {
        return primaryRegion;
    }

    /**
     * These getters return the region's own collections rather than copies.
     */
    protected List<IDataSet> getDataSets() {
        return primaryRegion.dataSets;
    }

    protected List<? extends IResultDataProvider> getFrontDataProviders() {
        return primaryRegion.frontDataProviders;
    }

    public Map<String, ? extends IResultDataProvider> getBackDataProviders() {
        return primaryRegion.backDataProviders;
    }

    protected List<? extends IUpdatable> getUpdatables() {
        return primaryRegion.updatables;
    }

    protected Map<IQueryKey, ? extends IResultDataProvider> getKeyValueProvider() {
        return primaryRegion.keyValueProvider;
    }

}
