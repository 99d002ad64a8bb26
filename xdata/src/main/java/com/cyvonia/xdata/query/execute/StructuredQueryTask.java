/*
 * Base task tied to one query leaf (source) inside one query block (belone) that tracks whether it
 * crosses block boundaries. dependOut is set when a completed dependency belongs to another block,
 * or to the same block but had dependOut itself, and when tryReady finds this leaf relying on a
 * leaf of another block; followOut is set when tryReady finds another block's leaf relying on this
 * one. A task with both flags gets a conflict warning but still becomes ready. getAdaptor exposes
 * the leaf and block, which the order manager reads for order numbers.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <TContextData>
 * @param <TNetwork>
 * 
 * 面向结构的任务。为公式引擎服务，结构性思想的体现，这里保持数据公式（value）逻辑（filter）为分级（level）的数据依赖概念。
 * 
 */
public abstract class StructuredQueryTask<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>> extends AbstractQueryTask<TContextData, TNetwork> {

    public StructuredQueryTask(String id, String title, IQueryLeaf source, IQueryBlock belone, TNetwork qn) {
        super(id, title, qn);
        this.source = source;
        this.belone = belone;
        dependOut = false;
        followOut = false;
    }

    private final IQueryLeaf source;

    private final IQueryBlock belone;

    private boolean dependOut;
    private boolean followOut;

    /* (non-Javadoc)
     * @see com.cyvonia.xdata.query.execute.AbstractQueryTask#onDependenceCompleted(com.cyvonia.xdata.IQueryTask, com.cyvonia.xdata.IQueryContext, com.cyvonia.xdata.IQueryMonitor)
     */
    @Override
    protected boolean onDependenceCompleted(IQueryTask<TContextData> completedDependence, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Only structured dependencies affect dependOut; the flag spreads along same-block chains,
        // so a task inherits crossing from any dependency that had it.
        if (completedDependence instanceof StructuredQueryTask) {
            StructuredQueryTask<?, ?> sqt = (StructuredQueryTask<?, ?>) completedDependence;
            if (sqt.getBelone().equals(this.getBelone())) {
                if (sqt.isDependOut())
                    this.setDependOut(true);
            } else {
                // A completed dependency from another block is itself a crossing.
                this.setDependOut(true);
            }
        }
        return super.onDependenceCompleted(completedDependence, context, monitor);
    }

    @Override
    protected boolean tryReady(IQueryTask<TContextData> completedDependence, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Flags are computed only once the base class agrees the task is ready; a false result
        // leaves them unchanged.
        if (super.tryReady(completedDependence, context, monitor)) {

            IQueryBlock belone = this.getBelone();
            IQueryLeaf leaf = this.getSource();

            List<IRelying<IRelyingSource, IRelyingTarget>> relyings = new ArrayList<>();
            // Another block's leaf relying on this one sets followOut; the first such relying ends
            // the scan.
            if (leaf instanceof IRelyingTarget) {
                belone.collectRelyingSource((IRelyingTarget) leaf, relyings);
                for (int i = 0; i < relyings.size(); i++) {
                    IRelying<IRelyingSource, IRelyingTarget> relying = relyings.get(i);
                    IRelyingSource rs = relying.getSource();
                    if (rs instanceof IQueryLeaf && !belone.equals(((IQueryLeaf) rs).getBelone())) {
                        this.setFollowOut(true);
                        break;
                    }
                }
                // Cleared so the same list can collect targets next.
                relyings.clear();
            }
            // This leaf relying on another block's leaf sets dependOut.
            if (leaf instanceof IRelyingSource) {
                belone.collectRelyingTarget((IRelyingSource) leaf, relyings);
                for (int i = 0; i < relyings.size(); i++) {
                    IRelying<IRelyingSource, IRelyingTarget> relying = relyings.get(i);
                    IRelyingTarget rt = relying.getTarget();
                    if (rt instanceof IQueryLeaf && !belone.equals(((IQueryLeaf) rt).getBelone())) {
                        this.setDependOut(true);
                        break;
                    }
                }
                relyings.clear();
            }

            // The conflict is only warned about; the task still becomes ready.
            if (this.isDependOut() && this.isFollowOut())
                ProblemUtil.warn(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.WARN_CONFLICT_TASK, new StringBuilder("任务[").append(this.getID()).append("]的数据关系冲突，其既依赖了外部的数据又被外部数据依赖。这通常是由数据定义的配置问题造成的，有可能导致计算错误，也可能是正确的逻辑。").toString(), this, this, monitor);
            return true;
        }
        return false;
    }

    public IQueryLeaf getSource() {
        return source;
    }

    public IQueryBlock getBelone() {
        return belone;
    }

    public boolean isDependOut() {
        return dependOut;
    }

    public boolean isFollowOut() {
        return followOut;
    }

    protected void setDependOut(boolean dependOut) {
        this.dependOut = dependOut;
    }

    protected void setFollowOut(boolean followOut) {
        this.followOut = followOut;
    }

    @SuppressWarnings({ "unchecked" })
    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        // Exact class match: asking for a subtype of IQueryLeaf or IQueryBlock falls through to
        // the base class.
        if (IQueryLeaf.class.equals(clazz)) {
            return (TAdaptor) source;
        }

        if (IQueryBlock.class.equals(clazz)) {
            return (TAdaptor) belone;
        }

        return super.getAdaptor(clazz);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        this.toString(sb);
        return sb.toString();
    }

    @Override
    public void toString(StringBuilder strBuilder) {
        // Example output: t1,DO,FO,@ followed by the source leaf's text.
        strBuilder.append(this.getID());
        if (this.isDependOut())
            strBuilder.append(",DO");
        if (this.isFollowOut())
            strBuilder.append(",FO");

        strBuilder.append(",@").append(this.getSource());
    }

}
