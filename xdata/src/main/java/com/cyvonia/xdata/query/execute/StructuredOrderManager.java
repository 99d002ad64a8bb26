/*
 * Orders the tasks of a structured query network so that, cycles aside, each task comes after the
 * tasks it depends on, then tracks readiness and completion to choose which ready tasks may run in
 * each cycle. initialize first sorts all tasks by order number, then has a Sorter walk
 * dependencies depth first to build the final sequence and a task-ID-to-position map. setReady and
 * setCompleted update item status and the ready map and advance lastIndex, and buildTaskSequence
 * reads that state. initialize must run before the other calls, which read the maps it builds.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * @param <TContextData>
 * 
 * 结构性的节点排序器
 * 
 */
public class StructuredOrderManager<TContextData> {

    /*
     * 默认的任务顺序号
     */
    protected long getDefaultTaskOrderNumber() {
        // Tasks without an IQueryLeaf adaptor get this number in getOriginal because they carry no
        // order number of their own; subclasses may override it.
        return Long.MAX_VALUE;
    }

    /**
     * Rebuilds all ordering state from the network's current tasks; lastIndex -1 means no prefix
     * of the sequence is ready yet, and a fresh readyMap drops readiness left from a previous run.
     */
    public void initialize(StructuredQueryNetwork<TContextData> network, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        originalTasks = getOriginal(network, false, context, monitor);
        Sorter<TContextData> sorter = createSorter(originalTasks, network, context, monitor);
        sorter.initialize();
        sorter.sort();
        // orderedTasks holds the clones made by the Sorter, so status changes below never touch
        // the items in originalTasks.
        orderedTasks = sorter.getSorted();
        indexMap = sorter.getSortedIndexMap();
        lastIndex = -1;
        readyMap = new TreeMap<>();
    }

    /**
     * 创建排序器
     * 
     * @param originalTasks
     * @param network
     * @param context
     * @param monitor
     * @return Sorter<TContextData>
     */
    protected Sorter<TContextData> createSorter(List<OrderItem> originalTasks, StructuredQueryNetwork<TContextData> network, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Passing null as the sorted list makes Sorter.initialize allocate a new one; subclasses
        // can return a different Sorter.
        return new Sorter<TContextData>(originalTasks, null, network, context, monitor);
    }

    public boolean replace(String taskId, String replaceID) {
        // Always throws; StructuredQueryNetwork.doReplaceTask calls this after a successful
        // replacement whenever an order manager is set.
        throw new UnsupportedOperationException("高级排序算法尚不支持任务替换！");
    }

    public void setReady(String taskId) {
        // Tasks that were not in the network when initialize ran have no position and are ignored
        // here.
        Integer index = indexMap.get(taskId);
        if (index == null)
            // 对于可能的冲突性问题需要外部来解决
            return;
        int oi = index.intValue();
        OrderItem pair = orderedTasks.get(oi);

        internalSetReady(pair);

        // Readiness can lengthen the run of non-NONE items at the start of the sequence, so
        // lastIndex is recomputed after every change.
        updateLastIndex();
    }

    protected void internalSetReady(OrderItem pair) {
        // Only a task in STATUS_NONE enters the ready map; repeated ready calls, or ready after
        // completion, change nothing.
        if (pair.status != OrderItem.STATUS_NONE)
            return;
        // Keyed by sorted position so readyMap iterates in sequence order.
        readyMap.put(pair.index, pair);
        pair.status = OrderItem.STATUS_READY;
    }

    public void setCompleted(String taskId) {
        Integer index = indexMap.get(taskId);
        if (index == null)
            // 对于可能的冲突性问题需要外部来解决
            return;
        int oi = index.intValue();
        OrderItem pair = orderedTasks.get(oi);

        internalSetCompleted(pair);

        // Completion never moves an item back to NONE, so lastIndex can only stay or grow.
        updateLastIndex();

    }

    public void internalSetCompleted(OrderItem pair) {
        // Removal runs regardless of status, so the item leaves readyMap even if it was never
        // marked ready or is already complete.
        readyMap.remove(pair.index);

        if (pair.status == OrderItem.STATUS_COMPLETE)
            return;
        pair.status = OrderItem.STATUS_COMPLETE;
    }

    /**
     * lastIndex ends at the last position of the run of ready or complete items counted from the
     * start of orderedTasks. Example: statuses [COMPLETE, READY, NONE, READY] with lastIndex -1
     * advance it to 1 and stop at the NONE item.
     */
    protected void updateLastIndex() {
        while (lastIndex + 1 < orderedTasks.size()) {
            OrderItem item = orderedTasks.get(lastIndex + 1);
            if (item.status == OrderItem.STATUS_NONE)
                break;
            lastIndex++;
        }
    }

    /**
     * Walks readyMap in sequence order; an item qualifies when dependLast, which the Sorter sets
     * to its own index minus one, is within lastIndex, meaning every earlier item is ready or
     * complete. Example: order [A,B,C] with A and C ready gives lastIndex 0; A (dependLast -1) is
     * added, C (dependLast 1) is not, so the result is [A].
     */
    public List<String> buildTaskSequence(Set<String> readyTasks, List<String> sequence, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // A null list from the caller is replaced by a new one sized to the ready map.
        if (sequence == null)
            sequence = new ArrayList<>(readyMap.size());

        // 依赖已全部就绪的任务直接执行；都不满足时，只取排序最靠前的一个
        OrderItem headTask = null;
        for (OrderItem pair : readyMap.values()) {
            if (pair.dependLast <= lastIndex) {
                sequence.add(pair.taskID);
            } else {
                if (headTask == null)
                    headTask = pair;
            }
        }
        // If nothing qualified, the lowest-positioned ready item runs anyway, so a non-empty ready
        // map never yields an empty list; with only C ready in the example above, lastIndex is -1
        // and the result is [C].
        if (sequence.size() == 0 && headTask != null)
            sequence.add(headTask.taskID);

        return sequence;
    }

    private List<OrderItem> originalTasks;
    private List<OrderItem> orderedTasks;
    /**
     * Task ID to position in orderedTasks, taken from the Sorter.
     */
    private Map<String, Integer> indexMap;
    /**
     * End of the ready-or-complete prefix of orderedTasks; -1 while the first item is still NONE.
     */
    private int lastIndex;
    /**
     * Items that are ready but not yet completed, keyed by their position in orderedTasks.
     */
    private SortedMap<Integer, OrderItem> readyMap;

    /**
     * @param network
     * @param leafOnly : false-全部（包括Block），true-只保留Leaf
     * @param context
     * @param monitor
     * 
     * 这里只负责给任务分一个大的顺序号
     */
    protected List<OrderItem> getOriginal(StructuredQueryNetwork<TContextData> network, boolean leafOnly, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Leaves take their own order number; other tasks take getDefaultTaskOrderNumber unless
        // leafOnly drops them. initialize passes false, so every task is kept.
        Collection<String> taskIDs = network.getTaskIDs();
        List<OrderItem> taskSorted = new ArrayList<OrderItem>(taskIDs.size());
        for (String id : taskIDs) {
            IQueryTask<TContextData> task = network.getTask(id);
            // StructuredQueryTask answers this with its source leaf.
            IQueryLeaf leaf = task.getAdaptor(IQueryLeaf.class);
            if (leaf != null) {
                taskSorted.add(new OrderItem(leaf.getOrderNumber(), id));
            } else {
                if (leafOnly)
                    continue;
                taskSorted.add(new OrderItem(getDefaultTaskOrderNumber(), id));
            }

        }

        // Collections.sort is stable, so tasks with equal order numbers keep the order getTaskIDs
        // returned; this order also decides which dependencies the Sorter visits first.
        Collections.sort(taskSorted);
        return taskSorted;
    }

    /**
     * 以树遍历的方式确保被依赖的节点排在依赖它的节点之前。
     * 
     */
    protected static class Sorter<TContextData> {
        /**
         * original is read in order; a non-null sorted list is appended to, with positions
         * continuing from its current size.
         */
        public Sorter(List<OrderItem> original, List<OrderItem> sorted, StructuredQueryNetwork<TContextData> network, IQueryContext<TContextData> context, IQueryMonitor monitor) {
            this.original = original;
            this.sorted = sorted;
            this.network = network;
            this.context = context;
            this.monitor = monitor;
        }

        private List<OrderItem> original;
        private List<OrderItem> sorted;
        /**
         * Task ID to position in original, used to visit dependencies in original order.
         */
        private Map<String, Integer> originalIndexMap;
        /**
         * Task ID to position in sorted, or SORTING while that task's dependencies are being
         * visited.
         */
        private Map<String, Integer> sortedIndexMap;
        private StructuredQueryNetwork<TContextData> network;
        private IQueryContext<TContextData> context;
        private IQueryMonitor monitor;

        /**
         * Must run before sort, which reads both maps.
         */
        public void initialize() {
            originalIndexMap = new HashMap<String, Integer>();
            sortedIndexMap = new HashMap<String, Integer>();

            for (int i = 0; i < original.size(); i++) {
                OrderItem pair = original.get(i);
                originalIndexMap.put(pair.taskID, i);
            }

            if (sorted == null)
                sorted = new ArrayList<OrderItem>();

        }

        public List<OrderItem> getSorted() {
            return sorted;
        }

        public Map<String, Integer> getSortedIndexMap() {
            return sortedIndexMap;
        }

        public static final Integer SORTING = -1;// 记录正在处理的节点，避免出现死循环

        /**
         * Visits every task in original order; tasks already placed as another task's dependency
         * are skipped by prepare, so each task is saved once.
         */
        public void sort() {
            for (int i = 0; i < original.size(); i++) {
                OrderItem item = original.get(i);
                this.enter(item);
            }
        }

        /**
         * Depth-first post-order: a task is saved only after its known dependencies, giving them
         * lower positions. Example: original [A,B] where A depends on B yields sorted [B,A].
         */
        protected void enter(OrderItem item) {
            if (!prepare(item))
                return;

            // Each relying's target is treated as a task this one depends on.
            Collection<? extends IRelying<String, String>> depends = network.getDepends(item.taskID);
            enterDepands(depends);

            // A clone is stored so positions and status live only on the sorted copies.
            save(item.clone());
        }

        protected boolean prepare(OrderItem item) {
            Integer index = sortedIndexMap.get(item.taskID);
            if (index != null) {
                // Still SORTING means the task was reached again through its own dependencies,
                // i.e. a cycle; it is not re-entered, so with A and B depending on each other and
                // A entered first, the result is [B,A].
                if (index.equals(SORTING)) {
                    ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, 786449, new StringBuilder("检测到循环依赖，请检查公式配置，参考信息：[").append(item.taskID).append("]").toString(), item.taskID, this, monitor);
                }
                // An index that is not SORTING means the task is already placed, as with a shared
                // or repeated dependency.
                return false;
            }

            // 先标记为正在处理，再次进入时即可识别出循环依赖
            sortedIndexMap.put(item.taskID, SORTING);
            return true;
        }

        protected void save(OrderItem item) {
            item.index = sorted.size();
            // buildTaskSequence therefore requires the whole earlier sequence to be ready or
            // complete before this item qualifies.
            item.dependLast = item.index - 1; // 默认的
            sorted.add(item);
            sortedIndexMap.put(item.taskID, item.index);
        }

        protected void enterDepands(Collection<? extends IRelying<String, String>> depends) {
            if (depends == null || depends.size() == 0)
                return;

            /*
             * 先找到各依赖在原始序列中的位置并排序，再按照这个顺序去遍历依赖。
             */
            int[] depIndices = new int[depends.size()];
            // Starts at -1 because it is pre-incremented on each store.
            int i = -1;
            for (IRelying<String, String> relying : depends) {
                String id = relying.getTarget();
                Integer index = originalIndexMap.get(id);
                if (index != null) {
                    depIndices[++i] = index;
                } else {
                    depIndices[++i] = -1; // 未识别的依赖
                }
            }
            Arrays.sort(depIndices); // 排序后，就按照在原始集合中出现的顺序进行迭代

            // Unknown targets, marked -1, sort to the front and are skipped; the rest are entered
            // from the lowest original position upward.
            for (i = 0; i < depIndices.length; i++) {
                if (depIndices[i] == -1) // 跳过未识别的依赖
                    continue;

                OrderItem item = original.get(depIndices[i]);
                this.enter(item);
            }
        }

    }

    protected static class OrderItem implements Comparable<OrderItem>, Cloneable {

        /**
         * New items are NONE with index and dependLast -1 until the Sorter places a clone.
         */
        public OrderItem(long orderNumber, String taskID) {
            super();
            this.orderNumber = orderNumber;
            this.taskID = taskID;
            status = STATUS_NONE;
            index = -1;
            dependLast = -1;
        }

        public final long orderNumber;

        public final String taskID;

        public int index; // 在本序列中的位置

        public int status; //常量定义

        public int dependLast; // 依赖于序列内的最后一个节点的位置（<= index）

        public static final int STATUS_NONE = XData.STATUS_NONE;// 尚未就绪

        public static final int STATUS_READY = XData.STATUS_READY;// 就绪态（readyMap中的表现）

        public static final int STATUS_COMPLETE = XData.STATUS_COMPLETE;// 执行完成

        @Override
        public int compareTo(OrderItem o) {
            // Compares only orderNumber, so items with equal numbers compare as equal whatever
            // their taskID.
            return QueryUtil.compareOrderNumber(this.orderNumber, o.orderNumber);
        }

        @Override
        public String toString() {
            // Renders as taskID:orderNumber, for example t1:5.
            return new StringBuilder(String.valueOf(taskID)).append(':').append(orderNumber).toString();
        }

        @Override
        public OrderItem clone() {
            // Copies every field, so a clone starts with the status and positions of its source
            // item.
            OrderItem newOne = new OrderItem(this.orderNumber, this.taskID);
            newOne.index = this.index;
            newOne.status = this.status;
            newOne.dependLast = this.dependLast;
            return newOne;
        }

    }

}
