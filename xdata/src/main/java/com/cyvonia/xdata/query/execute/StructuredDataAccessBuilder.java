/*
 * Turns the leaves of a query into tasks of a structured query network and then links those tasks
 * by dependencies. During the build visit, each leaf found by enterChild accepts this builder.
 * Field, compute and update requests each pick a unique task ID with getNewTaskID and create the
 * task through a factory. addTask records the task by result ID and by leaf before adding it to
 * the network. The addTaskRelying methods later read those two maps to add edges, so they only
 * find tasks registered earlier. dispose clears all state.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IUpdatable;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.DataUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IDataRequestor;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * 将查询请求转换为网络中的任务，并建立任务之间的依赖关系。
 */
public abstract class StructuredDataAccessBuilder<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>> extends AbstractDataAccessBuilder<TContextData, TNetwork> implements IQueryAccessBuilder<TContextData>, IContainerVisitor<IQueryContext<TContextData>> {

    /**
     * 对应的请求对象
     */
    private IQueryRequest request;

    /**
     * For each result ID, the count of suffixed IDs that nextTaskID has handed out; the first task
     * of a result ID takes the bare ID and is not counted here.
     */
    private Map<String, Integer> countMap;

    /**
     * Maps a result ID to the task or tasks registered under it, held in the single-or-many form
     * that DataUtil.addMixedData builds and DataUtil.getMixedData walks.
     */
    private Map<String, Object> resultTaskMap;

    /**
     * Maps each leaf to the one task built from it; a second task from the same leaf replaces the
     * first and raises a warning in addTaskInfo.
     */
    private Map<IQueryLeaf, StructuredQueryTask<TContextData, TNetwork>> leafTaskMap;

    /**
     * @param network 对应的网络
     * @param request 信息请求
     */
    public StructuredDataAccessBuilder(TNetwork network, IQueryRequest request) {
        // Defaults the interest to the build visit kind; the other constructor lets a subclass
        // pick a different kind.
        this(XData.VISIT_KIND_BUILD, network, request);
    }

    /**
     * @param network 对应的网络
     * @param request 信息请求
     */
    public StructuredDataAccessBuilder(int interests, TNetwork network, IQueryRequest request) {
        super(interests, network);
        this.request = request;
        // The three maps live for one build of one network and are emptied and dropped by dispose.
        countMap = new HashMap<>();
        resultTaskMap = new HashMap<>();
        leafTaskMap = new HashMap<>();
    }

    /**
     * @return 对应的请求对象
     */
    public IQueryRequest getRequest() {
        return request;
    }

    @Override
    public boolean enterChild(int kind, Object child, IContainerVisiable parent, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        // Hands this builder to the leaf's accept; the visit then always continues, because this
        // branch falls through to return true.
        if (child instanceof IQueryLeaf) {
            ((IQueryLeaf) child).accept(this, context, monitor);
        } else
        if (child instanceof IRelying) {
            IRelying<?,?> relying = (IRelying<?,?>) child;
            return enterRelying(relying, context, monitor);
        }
        return true;
    }

    protected boolean enterRelying(IRelying<?, ?> relying, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        // The target leaf accepts this builder before the source leaf does, so when both ends are
        // leaves the target side is handled first.
        if (relying.getTarget() instanceof IQueryLeaf) {
            ((IQueryLeaf) relying.getTarget()).accept(this, context, monitor);
        }
        if (relying.getSource() instanceof IQueryLeaf) {
            ((IQueryLeaf) relying.getSource()).accept(this, context, monitor);
        }
        return true;
    }

    @Override
    public void exitChild(int kind, Object child, IContainerVisiable parent, IQueryContext<TContextData> context, IMessageMonitor monitor) {
    }

    @Override
    public void addFieldAccess(String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        monitor.enter(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addFieldAccess");
        try {
            // A null result ID is reported as a program error and nothing is built; the compute
            // and update paths use the same guard and the same problem code.
            if (resultID == null) {
                ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, 852012, "查询目标的标识不能为空", source, this, monitor);
                return;
            }
            String taskID = getNewFieldID(resultID, field, keyValues, source, context, monitor);
            // Null means a task under this result ID already comes from the same leaf or holds an
            // equal field, so the request is dropped with a warning.
            if (taskID == null) {
                StringBuilder builder = new StringBuilder();
                builder.append("一个重复的任务被忽略：").append(resultID).append("，来自：").append(source);
                ProblemUtil.warn(XData.PROBLEM_KIND_INITIALIZE, 856066, builder.toString(), source, this, monitor);
                return;
            }
            doAddFieldAccess(resultID, taskID, field, keyValues, source, context, monitor);
        } finally {
            monitor.exit(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addFieldAccess");
        }
    }

    protected void doAddFieldAccess(String resultID, String taskID, IDataField field, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        // The task ID may carry a suffix, such as "total~1", while resultID stays the shared bare
        // name that dependency lookups use.
        FieldQueryTask<TContextData, TNetwork> task = createFieldQueryTask(taskID, resultID, field, keyValues, source, context, monitor);
        StringBuilder builder = new StringBuilder();
        builder.append("一个查询任务被创建：").append(taskID).append("，来自：").append(source);
        monitor.debug(0, builder.toString(), this);
        // Registered under resultID, as compute tasks are, so that dependency lookups find every
        // task reading that result.
        addTask(resultID, source, task, monitor);
    }

    /**
     * Factory for the concrete field task; implementations receive the unique task ID and the
     * shared result ID as separate arguments.
     */
    public abstract FieldQueryTask<TContextData, TNetwork> createFieldQueryTask(String taskID, String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor);

    @Override
    public void addStatAccess(String resultID, int setFunKind, IDataField field, IConditionExpression condition, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        // Every call throws, so a statistic request can't be built by this builder.
        throw new UnsupportedOperationException("尚不支持字段统计");
    }

    @Override
    public void addComputeAccess(String resultID, IComputable computable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        monitor.enter(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addComputeAccess");
        try {
            if (resultID == null) {
                ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, 852012, "计算目标的标识不能为空", source, this, monitor);
                return;
            }
            String taskID = getNewComputeID(resultID, computable, keyValues, source, context, monitor);
            if (taskID == null) {
                StringBuilder builder = new StringBuilder();
                builder.append("一个重复的计算任务被忽略：").append(resultID).append("，来自：").append(source);
                ProblemUtil.warn(XData.PROBLEM_KIND_INITIALIZE, 856066, builder.toString(), source, this, monitor);
                return;
            }
            // The factory receives the task ID and uses it for both constructor IDs; setResultID
            // then puts back the shared name, so task "total~1" keeps result "total".
            ComputeTask<TContextData, TNetwork> task = createComputeTask(taskID, computable, keyValues, source, context, monitor);
            task.setResultID(resultID);
            StringBuilder builder = new StringBuilder();
            builder.append("一个计算任务被创建：").append(taskID).append("，来自：").append(source);
            monitor.debug(0, builder.toString(), this);
            addTask(resultID, source, task, monitor);
        } finally {
            monitor.exit(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addComputeAccess");
        }
    }

    /**
     * Receives the task ID from addComputeAccess in the resultID position; source must be non-null
     * because getBelone is called on it.
     */
    protected ComputeTask<TContextData, TNetwork> createComputeTask(String resultID, IComputable computable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        return new ComputeTask<>(resultID, resultID, computable, keyValues, source, source.getBelone(), network());
    }

    @Override
    public void addUpdateAccess(String updateID, IUpdatable updatable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        monitor.enter(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addUpdateAccess");
        try {
            if (updateID == null) {
                ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, 852012, "更新目标的标识不能为空", source, this, monitor);
                return;
            }
            String taskID = getNewUpdateID(updateID, updatable, keyValues, source, context, monitor);
            if (taskID == null) {
                StringBuilder builder = new StringBuilder();
                builder.append("一个重复的更新任务被忽略：").append(updateID).append("，来自：").append(source);
                ProblemUtil.warn(XData.PROBLEM_KIND_INITIALIZE, 856066, builder.toString(), source, this, monitor);
                return;
            }
            UpdateTask<TContextData, TNetwork> task = createUpdateTask(taskID, updatable, keyValues, source, context, monitor);
            StringBuilder builder = new StringBuilder();
            builder.append("一个更新任务被创建：").append(taskID).append("，来自：").append(source);
            monitor.debug(0, builder.toString(), this);
            // Indexed under the bare update ID, so relying lookups by that ID find every update
            // task that shares it.
            addTask(updateID, source, task, monitor);
        } finally {
            monitor.exit(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addUpdateAccess");
        }
    }

    protected UpdateTask<TContextData, TNetwork> createUpdateTask(String resultID, IUpdatable updatable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        // Both ID arguments get the task ID, and addUpdateAccess sets no separate result ID
        // afterwards.
        return new UpdateTask<>(resultID, resultID, updatable, keyValues, source, source.getBelone(), network());
    }

    /**
     * Returns the bare result ID if nothing is registered under it yet. Otherwise it returns a new
     * suffixed ID if no existing task matches, or null if one does.
     */
    protected <T> String getNewTaskID(Class<T> contentClass, T content, String resultID, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        Object exists = resultTaskMap.get(resultID);
        if (exists == null) {
            return resultID;
        }
        int count = DataUtil.getMixedData(exists, new IDataRequestor<Object, StructuredQueryTask<TContextData, TNetwork>>() {
            @Override
            public boolean accept(Object key, StructuredQueryTask<TContextData, TNetwork> task) {
                // Any task already built from this same leaf counts as a duplicate, whatever its
                // content.
                if (task.getSource() == source) {
                    return true;
                }
                // Content is compared through the task's adaptor for the content class; content
                // itself must be non-null, since equals is called on it.
                T existContent = task.getAdaptor(contentClass);
                if (existContent != null && content.equals(existContent)) {
                    return true;
                }
                return false;
            }
        });
        // Example: if "total" already holds one task from another leaf with a different field, the
        // count is 0 and the result is "total~1"; if the field were equal, the result is null.
        return count == 0 ? nextTaskID(resultID) : null;
    }

    /**
     * The counter for each result ID starts at 1 and grows by one per call. Calls for "total" give
     * "total~1", then "total~2". It is only reset when dispose drops the map.
     */
    protected String nextTaskID(String resultID) {
        Integer count = countMap.get(resultID);
        if (count == null) {
            count = 1;
        } else {
            count++;
        }
        countMap.put(resultID, count);
        return new StringBuilder(String.valueOf(resultID)).append("~").append(count).toString();
    }

    protected String getNewComputeID(String resultID, IComputable computable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        return getNewTaskID(IComputable.class, computable, resultID, keyValues, source, context, monitor);
    }

    protected String getNewFieldID(String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        return getNewTaskID(IDataField.class, field, resultID, keyValues, source, context, monitor);
    }

    protected String getNewUpdateID(String updateID, IUpdatable updatable, IDataValue[] keyValues, IQueryLeaf source, IQueryContext<TContextData> context, IMessageMonitor monitor) {
        return getNewTaskID(IUpdatable.class, updatable, updateID, keyValues, source, context, monitor);
    }

    protected void addTask(String resultID, IQueryLeaf source, StructuredQueryTask<TContextData, TNetwork> task, IMessageMonitor monitor) {
        // The maps are written before the network receives the task, so later relying lookups can
        // find it by result ID or by leaf.
        addTaskInfo(resultID, source, task, monitor);
        network().addTask(task, monitor);
    }

    protected void addTaskInfo(String resultID, IQueryLeaf source, StructuredQueryTask<TContextData, TNetwork> task, IMessageMonitor monitor) {
        Object exists = resultTaskMap.get(resultID);
        // addMixedData may return the same holder or a new one, such as when a second task turns a
        // single entry into a group; the map is updated only when the object changes.
        Object mixed = DataUtil.addMixedData(exists, task);
        if (exists != mixed) {
            resultTaskMap.put(resultID, mixed);
        }
        // One task per leaf; a replaced task stays under its result ID and in the network, and
        // only a warning marks it.
        StructuredQueryTask<TContextData, TNetwork> replaced = leafTaskMap.put(source, task);
        if (replaced != null) {
            ProblemUtil.warn(XData.PROBLEM_KIND_INITIALIZE, 856079, new StringBuilder("网络初始化过程中，任务<").append(replaced.getID()).append(">被意外替换。").toString(), source, this, monitor);
        }
    }

    public StructuredQueryTask<TContextData, ? extends TNetwork> getTaskByLeaf(IQueryLeaf leaf) {
        return leafTaskMap.get(leaf);
    }

    /**
     * Accepts any object, so a relying source of unknown type can be looked up; a non-leaf key
     * simply finds nothing and returns null.
     */
    protected StructuredQueryTask<TContextData, ? extends TNetwork> getTaskByLeaf(Object leaf) {
        return leafTaskMap.get(leaf);
    }

    /**
     * Returns the raw single-or-many entry, or null when nothing is registered under the ID.
     */
    protected Object getTaskByResultID(String resultID) {
        return resultTaskMap.get(resultID);
    }

    /**
     * A missing task is not an error; it is logged only when XData.DEBUG is set.
     */
    protected void reportNoTask(Object obj, IMessageMonitor monitor) {
        if (XData.DEBUG) {
            monitor.debug(0, new StringBuilder("数据对象[").append(obj).append("]没有对应的任务，因此没有为其创建任务依赖。").toString(), this);
        }
    }

    /**
     * Links the task built from a source leaf to every task registered under the target result ID
     * at the given level. It returns false when either side has no task.
     */
    public boolean addTaskRelyingNormal(Object relyingSourceObj, String relyingTargetID, int level, IMessageMonitor monitor) {
        if (XData.DEBUG) {
            monitor.enter(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addTaskRelyingNormal");
        }
        try {
            StructuredQueryTask<TContextData, ? extends TNetwork> sourceTask = getTaskByLeaf(relyingSourceObj);
            if (sourceTask == null) {
                reportNoTask(relyingSourceObj, monitor);
                return false;
            }
            Object targetObj = getTaskByResultID(relyingTargetID);
            int count = DataUtil.getMixedData(targetObj, new IDataRequestor<Object, StructuredQueryTask>(){
                @Override
                public boolean accept(Object key, StructuredQueryTask targetTask) {
                    // One edge per target task: if "total" holds "total" and "total~1", the source
                    // task gains two dependencies.
                    network().addRelying(sourceTask.getID(), targetTask.getID(), level);
                    return true;
                }});
            if (count == 0) {
                reportNoTask(relyingTargetID, monitor);
            }
            return count != 0;
        } finally {
            if (XData.DEBUG) {
                monitor.exit(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addTaskRelyingNormal");
            }
        }
    }

    /**
     * Both ends are looked up by leaf, so exactly one edge is added when both leaves have tasks.
     */
    public boolean addTaskRelyingDirect(Object relyingSourceObj, Object relyingTargetObj, int level, IMessageMonitor monitor) {
        if (XData.DEBUG) {
            monitor.enter(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addTaskRelyingDirect");
        }
        try {
            StructuredQueryTask<TContextData, ? extends TNetwork> sourceTask = getTaskByLeaf(relyingSourceObj);
            if (sourceTask == null) {
                reportNoTask(relyingSourceObj, monitor);
                return false;
            }
            StructuredQueryTask<TContextData, ? extends TNetwork> targetTask = getTaskByLeaf(relyingTargetObj);
            if (targetTask == null) {
                reportNoTask(relyingTargetObj, monitor);
                return false;
            }
            network().addRelying(sourceTask.getID(), targetTask.getID(), level);
            return true;
        } finally {
            if (XData.DEBUG) {
                monitor.exit(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addTaskRelyingDirect");
            }
        }
    }

    /**
     * Both ends are looked up by result ID and every source task is linked to every target task.
     * For example, 2 tasks under the source ID and 3 under the target ID give 6 edges.
     */
    public boolean addTaskRelyingAlmost(String relyingSourceID, String relyingTargetID, int level, IMessageMonitor monitor) {
        if (XData.DEBUG) {
            monitor.enter(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addTaskRelyingAlmost");
        }
        try {
            Object sourceObj = getTaskByResultID(relyingSourceID);
            Object targetObj = getTaskByResultID(relyingTargetID);
            int count = DataUtil.getMixedData(targetObj, new IDataRequestor<Object, StructuredQueryTask>(){
                @Override
                public boolean accept(Object key, StructuredQueryTask targetTask) {
                    // The inner count is non-zero when this target received at least one edge. If
                    // the source ID has no tasks, every target is rejected and the failure is
                    // reported under the target ID.
                    if(DataUtil.getMixedData(sourceObj, new IDataRequestor<Object, StructuredQueryTask>(){
                        @Override
                        public boolean accept(Object key, StructuredQueryTask sourceTask) {
                            network().addRelying(sourceTask.getID(), targetTask.getID(), level);
                            return true;
                        }}) != 0) {
                        return true;
                    }
                    return false;
                }});
            if (count == 0) {
                reportNoTask(relyingTargetID, monitor);
            }
            return count != 0;
        } finally {
            if (XData.DEBUG) {
                monitor.exit(StructuredDataAccessBuilder.class, getClass().getSimpleName(), "addTaskRelyingAlmost");
            }
        }
    }

    @Override
    public void dispose() {
        // After the maps are cleared and set to null, the add and lookup methods would dereference
        // null, so the builder must not be used after dispose.
        if (countMap != null) {
            countMap.clear();
        }
        if (resultTaskMap != null) {
            resultTaskMap.clear();
        }
        if (leafTaskMap != null) {
            leafTaskMap.clear();
        }
        resultTaskMap = null;
        leafTaskMap = null;
        countMap = null;
        super.dispose();
    }
}
