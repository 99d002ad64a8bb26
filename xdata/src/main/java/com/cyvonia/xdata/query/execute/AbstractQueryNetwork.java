/*
 * Runs a graph of query tasks keyed by ID, where a relying from source to target means the source
 * task waits on the target; each relying is stored both under its source in dependsMap and under
 * its target in followsMap. Tasks with no depends are the beginning tasks: prepare readies them
 * and puts them in readyTasks, then execute runs cycles, each taking a snapshot of readyTasks,
 * running the READY ones through the abstract executeTask and dropping them from the set. notify,
 * given a completed task ID, prepares the tasks that wait on it and queues those that become
 * READY, which feeds the next cycle. Query results are built once per statement and cached, and
 * dispose returns the task and relying maps to the collection pool.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryNetwork;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.problem.ExecuteError;
import com.cyvonia.xdata.problem.ExecuteWarning;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 查询网络虚基类。
 * 
 */
public abstract class AbstractQueryNetwork<TContextData> implements IQueryNetwork<TContextData> {

	/**
	 * Source of every pooled map, set and list used here; dispose hands three of the maps back to
	 * its pool.
	 */
	private IPerformanceOptimizer pfer;
	
	private Map<String,IQueryTask<TContextData>> tasks;
	private Map<String,Set<TaskRelying>> dependsMap;
	/**
	 * The same TaskRelying object sits in both maps, so every remove or replace must update both
	 * sides to keep them in step.
	 */
	private Map<String,Set<TaskRelying>> followsMap;
	
	/**
	 * Null means stale; each add, remove or relying change resets it, and getBeginningTasks
	 * rebuilds it lazily.
	 */
	private Set<String> beginningTasks;
	/**
	 * IDs of tasks waiting to run in the next cycle; created on the first prepare and cleared on
	 * later ones.
	 */
	private Set<String> readyTasks;
	/**
	 * One list reused by every cycle, handed out by usingTaskSequence.
	 */
	private List<String> currentTaskSequence;
	
	//key的集合是所有输出语句；value是已经构建的查询结果。
	private Map<IQueryStatement,IQueryResult> results;
	
	
	public AbstractQueryNetwork(IPerformanceOptimizer pfer) {
		this.pfer = pfer;
		
		tasks = pfer.getCollectionPool().getMap();
		dependsMap = pfer.getCollectionPool().getMap();
		followsMap = pfer.getCollectionPool().getMap();
		results = pfer.getCollectionPool().getMap();
		
		beginningTasks = null;
	}
	
	
	protected IPerformanceOptimizer getPerforOptimizer() {
		return this.pfer;
	}
	
	@Override
	public void addTask(IQueryTask<TContextData> task,IMessageMonitor monitor) {
		internalAddTask(task,monitor);
		monitor.debug(0, "任务<"+task.getID()+">被添加", this);
	}

	
	protected void internalAddTask(IQueryTask<TContextData> task, IMessageMonitor monitor) {
		// A task with an existing ID is overwritten while relyings keyed by that ID stay in place.
		tasks.put(task.getID(),task);
		beginningTasks = null;
	}


	public Set<String> getTaskIDs() {
		return tasks.keySet();
	}

	@Override
	public IQueryTask<TContextData> getTask(String id) {
		return tasks.get(id);
	}

	@Override
	public IQueryTask<TContextData> removeTask(String id,IMessageMonitor monitor) {
		IQueryTask<TContextData> task = internalRemoveTask(id,monitor);
		if(task != null) monitor.debug(0, "任务<"+id+">被移除", this);
		return task;
	}


	
	protected IQueryTask<TContextData> internalRemoveTask(String id, IMessageMonitor monitor) {
		// A task that others wait on is reported as an initialization error; its own depends are
		// then dropped from both maps.
		if(followsMap.containsKey(id)) ProblemUtil.error(XData.PROBLEM_KIND_INITIALIZE,ProblemConstants.ERROR_TASK_HAS_RELYING,"指定的任务"+id+"无法移除，因为其被其他任务依赖。移除前请先确保其没有被依赖",id,this,monitor);
		removeRelyingBySource(id,monitor);
		beginningTasks = null;
		return tasks.remove(id);
	}


	@Override
	public boolean replaceTask(String from, IQueryTask<TContextData> toTask, IMessageMonitor monitor) {
		if(doReplaceTask(from, toTask, monitor)) {
			monitor.debug(0, "任务<"+from+">被替换为<"+toTask.getID()+">", this);
			return true;
		}
		return false;
	}
	
	
	protected boolean doReplaceTask(String from, IQueryTask<TContextData> toTask, IMessageMonitor monitor) {
		// A task with the same ID takes the old one's place and keeps its relyings.
		if(from.equals(toTask.getID())) {
			// Reports whether a task already existed under that ID before the put overwrote it.
			boolean replaced = getTask(from) != null;
			internalAddTask(toTask,monitor);
			return replaced;
		}
		// For a new ID, the new task is added first and relyings in both directions are moved onto
		// it; since followsMap and dependsMap then hold no entry for the old ID, the removal below
		// finds no relying to report or clean. Example: with C waiting on A, replacing A by B
		// turns that relying into C waiting on B.
		internalAddTask(toTask,monitor);
		replaceRelyingBySource(from,toTask.getID(),monitor);
		replaceRelyingByTarget(from,toTask.getID(),monitor);
		
		IQueryTask<TContextData> ret = internalRemoveTask(from,monitor);
		if(ret != null) return true;
		return false;
	}

	
	@Override
	public void addRelying(String source, String target, int level) {
		// The level is only stored in the relying; nothing in this class reads it.
		TaskRelying relying = new TaskRelying(source,target,level);
		
		Set<TaskRelying> set = dependsMap.get(source);
		if(set == null) {
			set = pfer.getCollectionPool().getSet();
			dependsMap.put(source, set);
		}
		set.add(relying);
		
		set = followsMap.get(target);
		if(set == null) {
			set = pfer.getCollectionPool().getSet();
			followsMap.put(target, set);
		}
		set.add(relying);
		
		beginningTasks = null;
	}

	
	@Override
	public Collection<? extends IRelying<String, String>> getDepends(String id) {
		return dependsMap.get(id);
	}

	@Override
	public Collection<? extends IRelying<String, String>> getFollows(String id) {
		return followsMap.get(id);
	}

	@Override
	public Collection<? extends IRelying<String, String>> removeRelyingByTarget(String target, IMessageMonitor monitor) {
		// Returns null when no task waits on the target, otherwise the removed relyings.
		Set<TaskRelying> sources = this.followsMap.remove(target);
		if(sources == null) return null;
		
		// A source left with no depends is dropped from the map, so it becomes a starting point.
		for(TaskRelying relying : sources) {
			Set<TaskRelying> targets = dependsMap.get(relying.getSource());
			if(targets != null && targets.remove(relying) && targets.isEmpty()) dependsMap.remove(relying.getSource());
		}
		beginningTasks = null;
		return sources;
	}

	@Override
	public Collection<? extends IRelying<String, String>> removeRelyingBySource(String source, IMessageMonitor monitor) {
		Set<TaskRelying> targets = this.dependsMap.remove(source);
		if(targets == null) return null;
		
		// A target left with no follows is dropped from the map, so it can be removed.
		for(TaskRelying relying : targets) {
			Set<TaskRelying> sources = followsMap.get(relying.getTarget());
			if(sources != null && sources.remove(relying) && sources.isEmpty()) followsMap.remove(relying.getTarget());
		}
		beginningTasks = null;
		return targets;
	}

	@Override
	public Collection<? extends IRelying<String, String>> replaceRelyingByTarget(String from, String to, IMessageMonitor monitor) {
		// Returns null when the IDs match or nothing waits on from; otherwise each relying is
		// retargeted in place, so the same objects held in dependsMap show the new target without
		// being touched there, and the set is merged into any set already kept for to.
		if(from.equals(to)) return null;
		
		Set<TaskRelying> sources = this.followsMap.remove(from);
		if(sources == null) return null;
		
		for(TaskRelying relying : sources) {
			relying.setTarget(to);
		}
		Set<TaskRelying> toSources = followsMap.get(to);
		if(toSources != null) {
			toSources.addAll(sources);
		}else {
			followsMap.put(to, sources);
		}
		return sources;
	}

	@Override
	public Collection<? extends IRelying<String, String>> replaceRelyingBySource(String from, String to, IMessageMonitor monitor) {
		// Mirror of replaceRelyingByTarget: sources are rewritten in place, and the same objects
		// held in followsMap see the change.
		if(from.equals(to)) return null;
		
		Set<TaskRelying> targets = this.dependsMap.remove(from);
		if(targets == null) return null;
		
		for(TaskRelying relying : targets) {
			relying.setSource(to);
		}
		Set<TaskRelying> toTargets = dependsMap.get(to);
		if(toTargets != null) {
			toTargets.addAll(targets);
		}else {
			dependsMap.put(to, targets);
		}
		return targets;
	}

	
	@Override
	public final void prepare(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(AbstractQueryNetwork.class, this.getClass().getSimpleName(), "prepare");
		monitor.beginTask("准备执行参数...", 100);
		
		// The finally block closes the monitor task and scope even when a hook throws.
		try {
			beforePrepare(context,monitor);
			doPrepare(context, monitor);
			afterPrepare(context,monitor);
		}finally {
			monitor.finishTask();
			monitor.exit(AbstractQueryNetwork.class, this.getClass().getSimpleName(), "prepare");
		}
	}
	

	protected void afterPrepare(IQueryContext<TContextData> context, IQueryMonitor monitor) {
	}

	protected void beforePrepare(IQueryContext<TContextData> context, IQueryMonitor monitor) {
	}

	protected final void doPrepare(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// With no tasks an error is reported and preparation stops before beginning tasks are
		// computed.
		if(tasks.size() == 0) {
			ExecuteError problem = new ExecuteError(589852,"查询网络没有任何任务，这通常是BUG，也有可能被优化后没有需要执行的任务。",this,this);
			ProblemUtil.error(problem,monitor);
			return;
		}
		
		Set<String> bts = getBeginningTasks(context,monitor);
		// No return here: with an empty set the loop below adds nothing and readyTasks stays
		// empty.
		if(bts == null || bts.size() == 0) {
			ExecuteError problem = new ExecuteError(589828,"查询网络没有可以准备的起点，请检查查询任务的依赖关系。",this,this);
			ProblemUtil.error(problem,monitor);
		}
		
		// Reused across prepares and cleared so that entries from an earlier run do not carry
		// over.
		if(readyTasks == null) {
			readyTasks = pfer.getCollectionPool().getSet();
		}else {
			readyTasks.clear();
		}
		for(String id : bts) {
			IQueryTask<TContextData> task = getTask(id);
			// Only INITIALIZED tasks are prepared, with null as the completed task since a
			// beginning task has no predecessor; a task in any other status is queued only if
			// already READY.
			if(task.getStatus() == XData.STATUS_INITIALIZED) task.prepare(null,context, monitor);
			if(task.getStatus() == XData.STATUS_READY) {//就绪
				addReadyTask(task.getID());//添加到就绪序列中
			}else {
				ExecuteWarning problem = new ExecuteWarning(589829,"查询网络的起点任务["+task.getTitle()+"]在准备之后没有正确就绪。",task,this);
				ProblemUtil.warn(problem, monitor);
			}
		}
	}
	
	@Override
	public final void execute(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(AbstractQueryNetwork.class, this.getClass().getSimpleName(), "execute");
		monitor.beginTask("执行数据处理...", 100);
		
		try {
			beforeExecute(context,monitor);
			doExecute(context,monitor);
			afterExecute(context,monitor);
		}finally {
			monitor.finishTask();
			monitor.exit(AbstractQueryNetwork.class, this.getClass().getSimpleName(), "execute");
		}
	}
	
	
	/**
	 * 执行之前处理。
	 */
	protected void beforeExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) {}
	
	
	/**
	 * 执行查询过程。
	 */
	protected final void doExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		if(tasks == null || tasks.size() == 0) {
			ExecuteError problem = new ExecuteError(589852,"查询网络没有任何任务，这通常是BUG，也有可能被优化后没有需要执行的任务。",this,this);
			ProblemUtil.error(problem,monitor);
			return;
		}
		// An empty ready set is reported but the loop still starts; cycleExecute then returns
		// false at once because its sequence is empty.
		if(readyTasks == null || readyTasks.size() == 0) {
			ExecuteError problem = new ExecuteError(589828,"查询网络没有可以执行的起点，请检查各公式的依赖关系，并排除包括循环依赖在内的相关问题。",this,this);
			ProblemUtil.error(problem,monitor);
		}
		
		// Counts cycles from 0 and serves only as a label for monitor scopes and the cycle hooks.
		int cycleTime = 0;
		while(cycleExecute(cycleTime,context, monitor)) {
			cycleTime++;
		}
	}

	
	/**
	 * 执行之后处理
	 */
	protected void afterExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// Every task is checked by final status: COMPLETE and CANCEL are logged as messages, while
		// FAILED and any other status, such as a task left READY or INITIALIZED, are reported as
		// errors.
		Iterator<String> iterator = tasks.keySet().iterator();
		while(iterator.hasNext()) {
			String id = iterator.next();
			IQueryTask<TContextData> task = tasks.get(id);
			StringBuilder sb = new StringBuilder("检查：任务<");
			// In debug mode the whole task is written into the message, otherwise just its ID.
			if(XData.DEBUG) {
				task.toString(sb);
			}else {
				sb.append(task.getID());
			}
			switch(task.getStatus()) {
			case XData.STATUS_COMPLETE:
				monitor.message(sb.append(">执行完成").toString(), this);
				break;
			case XData.STATUS_FAILED:
				ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE,851997,sb.append(">执行失败").toString(),task,this,monitor);
				break;
			case XData.STATUS_CANCEL:
				monitor.message(sb.append(">被取消").toString(), this);
				break;
			default:
				ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE,851998,sb.append(">没有被执行").toString(),task,this,monitor);
			}
		}
	}


	
	protected List<String> usingTaskSequence() {
		// Created once from the pool and cleared on every call, so a list returned earlier is
		// emptied whenever a new sequence is requested.
		if(currentTaskSequence == null) currentTaskSequence = pfer.getCollectionPool().getList(true);
		currentTaskSequence.clear();//总是清空
		return currentTaskSequence;
	}
	
	
	/**
	 * 获取当前循环中要执行的任务列表。<p>
	 * 这里默认实现直接返回就绪任务列表。
	 */
	protected List<String> getCycleTaskSequence(Set<String> readyTasks,IQueryContext<TContextData> context, IQueryMonitor monitor){
		List<String> sequence = usingTaskSequence();
		// Copying into a list gives a snapshot: tasks added to readyTasks while this cycle runs
		// are not in it and run in the next cycle, and iterating the list is not disturbed by
		// those additions.
		sequence.addAll(readyTasks);
		
		return sequence;
	}
	
	
	protected boolean cycleExecute(int cycleTime,IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(this.getClass(), String.valueOf(cycleTime), "cycleExecute");
		try {
			List<String> currentTasks = getCycleTaskSequence(readyTasks,context, monitor);//计算要执行的任务列表
			if(currentTasks == null || currentTasks.size() == 0) return false;//没有任务列表，结束循环执行
			beforeCycle(cycleTime,currentTasks,context, monitor);//执行前处理
			Iterator<String> iterator = currentTasks.iterator();
			while(iterator.hasNext()) {
				String id = iterator.next();
				IQueryTask<TContextData> task = getTask(id);
				// READY tasks run; COMPLETE, FAILED and CANCEL ones are skipped; any other status
				// is reported as an error and the task is left alone.
				switch(task.getStatus()) {
				case XData.STATUS_READY://就绪
					executeTask(task.getID(),context,monitor);
					break;
				case XData.STATUS_COMPLETE:
				case XData.STATUS_FAILED:
				case XData.STATUS_CANCEL:
					//完成、失败或取消，无需处理
					break;
				default:
					ExecuteError problem = new ExecuteError(589829,"查询网络的起点任务["+task.getTitle()+"]未处于就绪状态，无法执行。",task,this);
					ProblemUtil.error(problem,monitor);
				}
			}
			// afterCycle removes this cycle's tasks from readyTasks, so only tasks queued during
			// the cycle remain and decide whether another cycle runs. Example: cycle 0 runs {A};
			// if notify queued B while A ran, readyTasks is {B} after removal and cycle 1 runs B.
			afterCycle(cycleTime,currentTasks,context, monitor);//执行后处理
			if(readyTasks == null || readyTasks.size() == 0) return false;//没有就绪的任务，结束循环执行
			else return true;
		}finally {
			monitor.exit(this.getClass(), String.valueOf(cycleTime), "cycleExecute");
		}
	}


	protected void beforeCycle(int cycleTime,List<String> tasksToExecute,IQueryContext<TContextData> context, IQueryMonitor monitor) {
	}
	
	
	protected void addReadyTask(String taskId) {
		readyTasks.add(taskId);
	}
	
	
	protected void removeReadyTasks(Collection<String> tasks) {
		readyTasks.removeAll(tasks);
	}
	
	
	protected void afterCycle(int cycleTime,List<String> tasksExecuted,IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// An override that skips this keeps executed IDs in readyTasks, so they are listed again
		// in the next cycle.
		removeReadyTasks(tasksExecuted);
	}
	
	@Override
	public IQueryResult getResult(IQueryStatement statement, IQueryContext<TContextData> context,IQueryMonitor monitor) {
		// buildResult is called only when no non-null result is cached for the statement; a null
		// result is stored and rebuilt on the next request.
		IQueryResult result = results.get(statement);
		if(result == null) {
			result = buildResult(statement, context, monitor);
			results.put(statement, result);
		}
		return result;
	}

	
	@Override
	public void notify(String completedTaskID,IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(AbstractQueryNetwork.class, this.getClass().getSimpleName(), "notify");
		try {
			fireTaskCompleted(completedTaskID);//激发完成事件
			IQueryTask<TContextData> completedTask = getTask(completedTaskID);
			monitor.debug(0, "任务\""+completedTask.getTitle()+"\"已经执行完成，状态："+completedTask.getStatus(), this);
			// These are the relyings whose target is the completed task; each source is a task
			// waiting on it.
			Set<TaskRelying> follows = followsMap.get(completedTaskID);
			if(follows == null) return;
			for(TaskRelying follow : follows) {
				IQueryTask<TContextData> ft = getTask(follow.getSource());
				// A waiting task is prepared with the completed task only while still INITIALIZED
				// and queued only once it reads READY. Example: if C waits on A and B and stays
				// INITIALIZED after A completes, it is not queued then and gets prepared again
				// with B when B completes.
				if(ft.getStatus() == XData.STATUS_INITIALIZED) ft.prepare(completedTask,context, monitor);
				if(ft.getStatus() == XData.STATUS_READY) {//加入到就绪序列中
					addReadyTask(follow.getSource());
				}
			}
		}finally {
			monitor.exit(AbstractQueryNetwork.class, this.getClass().getSimpleName(), "notify");
		}
	}
	
	
	protected void fireTaskCompleted(String taskID) {
	}


	protected Set<String> getBeginningTasks(IQueryContext<TContextData> context,IQueryMonitor monitor){
		// The result is cached until a task or relying is added or removed. Recomputing also
		// clears readyTasks so that stale ready entries do not survive.
		if(beginningTasks == null) {
			Set<String> beginnings = pfer.getCollectionPool().getSet();
			for(String id : tasks.keySet()) {
				// A task is a beginning task exactly when it has no dependsMap entry.
				if(!hasDepends(id)) {
					beginnings.add(id);
				}
			}
			this.beginningTasks = beginnings;
			if(readyTasks != null) readyTasks.clear();			
		}
		return beginningTasks;
	}
	

	protected boolean hasDepends(String taskID) {
		// Key presence stands for having depends, which is why the remove methods drop sets they
		// leave empty.
		if(dependsMap.get(taskID) != null) return true;
		return false;
	}
	
	
	/**
	 * Called by cycleExecute only for tasks whose status is READY.
	 */
	protected abstract void executeTask(String taskID, IQueryContext<TContextData> context, IQueryMonitor monitor);
	
	protected abstract IQueryResult buildResult(IQueryStatement statement, IQueryContext<TContextData> context,IQueryMonitor monitor);
	
	
	protected void disposeRelyings() {
		
	}
	
	
	protected void disposeTasks() {
		disposeRelyings();
	}
	

	@Override
	public void dispose() {
		// Only the first call clears the maps and returns them to the pool; nulling tasks
		// afterwards makes isDisposed true, so a later call skips the pool return.
		if(!isDisposed()) {
			disposeTasks();
			dependsMap.clear();
			followsMap.clear();
			tasks.clear();
			pfer.getCollectionPool().putMap(dependsMap);
			pfer.getCollectionPool().putMap(followsMap);
			pfer.getCollectionPool().putMap(tasks);
		}
			
		dependsMap = null;
		followsMap = null;
		tasks = null;
	}
	
	
	public boolean isDisposed() {
		if(tasks == null) return true;
		return false;
	}

	
}
