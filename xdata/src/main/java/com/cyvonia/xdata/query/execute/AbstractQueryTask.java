/*
 * Drives one task through its lifecycle inside a query network. prepare is called when a
 * dependency finishes, or with null to start. It lets the subclass react to the finished
 * dependency, then checks the statuses of all dependencies and, if they pass, marks the task READY
 * and calls enterReady. execute runs beforeExecute, then doExecute, then afterExecute. The result
 * of doExecute decides between COMPLETE and FAILED, and the task then reports its ID to the
 * network through notify. Both public entry points are final and close their monitor enter with an
 * exit in a finally block, so the trace stays balanced even when a subclass throws.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryNetwork;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.PropertyUtil;

import java.util.Collection;

public abstract class AbstractQueryTask<TContextData, TNetwork extends IQueryNetwork<TContextData>> implements IQueryTask<TContextData> {
	/**
	 * Holds one of the XData STATUS_ constants. It starts at INITIALIZED and is written only by
	 * the constructor, prepare and execute. Other tasks read it through getStatus in their own
	 * tryReady.
	 */
	private int status;
	private String id;
	private String title;
	private TNetwork qn;
	/**
	 * Stays null until the first setProperty. PropertyUtil returns the array to keep, which may be
	 * a new one, so the field is reassigned on every set.
	 */
	private Object[] propertyData;

	public AbstractQueryTask(String id, String title, TNetwork qn) {
		this.id = id;
		this.title = title;
		this.qn = qn;
		this.status = XData.STATUS_INITIALIZED;
	}

	/**
	 * 接收前置任务的通知，并尝试准备进入可执行状态
	 * @param completedDependence 刚被完成的前置依赖项
	 * @param context 数据上下文
	 * @param monitor 计算的监视器，用于异常的报告
	 */
	@Override
	public final void prepare(IQueryTask<TContextData> completedDependence, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		try {
			monitor.enter(this.getClass(), id, "prepare");
			if (completedDependence != null) {
				onDependenceCompleted(completedDependence, context, monitor);
			}

			// With the base tryReady, a null dependence returns true at once, so a first
			// prepare(null, ...) makes the task READY without looking at its dependencies.
			if (tryReady(completedDependence, context, monitor)) {
				this.status = XData.STATUS_READY;
				this.enterReady(context, monitor);
			}
		} finally {
			monitor.exit(this.getClass(), id, "prepare");
		}
	}
	
	/**
	 * 执行当前任务；
	 * @param context 数据上下文
	 * @param monitor 计算的监视器，用于异常的报告
	 */
	@Override
	public final void execute(IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
		try {
			monitor.enter(this.getClass(), id, "execute");
			beforeExecute(context, monitor);
			// EXECUTE is set only after beforeExecute, so that hook still sees the earlier status.
			status = XData.STATUS_EXECUTE;
			// If doExecute throws a ProblemException, neither COMPLETE nor FAILED is set, and
			// afterExecute and notify are skipped. The status stays EXECUTE and only the monitor
			// exit in finally runs.
			if (doExecute(context, monitor)) {
				status = XData.STATUS_COMPLETE;
			} else {
				status = XData.STATUS_FAILED;
			} 
			afterExecute(context, monitor);
			qn.notify(this.getID(), context, monitor);
		} finally {
			monitor.exit(this.getClass(), id, "execute");
		}
	}

	/**
	 * 判断当前任务与依赖任务的状态，是否可以进入可计算状态；<br>
	 * 如果所有前置依赖项的状态，都满足其依赖级别的要求，则当前任务进入可执行状态<br>
	 * @param context 数据上下文
	 * @return 可以进入可执行状态，则返回 true
	 */
	protected boolean tryReady(IQueryTask<TContextData> task, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		if (task == null) {
			return true;
		}

		Collection<? extends IRelying<String, String>> depends = qn.getDepends(this.getID());
		if (depends == null) {
			return true;
		}
		for (IRelying<String, String> dep : depends) {
			IQueryTask<TContextData> t = qn.getTask(dep.getTarget());
			int status = t.getStatus();
			if (status == XData.STATUS_DISPOSED) {
				return false;
			}
			switch (dep.getLevel()) {
			case XData.RELYING_LEVEL_WEEK:
				if (status == XData.STATUS_NONE || status == XData.STATUS_INITIALIZED) {
					return false;
				}
				break;
			case XData.RELYING_LEVEL_MIDDLE:
				if (status != XData.STATUS_COMPLETE && status != XData.STATUS_FAILED) {
					return false;
				}
				break;
			default:
				if (status != XData.STATUS_COMPLETE) {
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * Hook that runs before tryReady each time prepare receives a non-null finished dependence.
	 * The base version does nothing and returns true.
	 */
	protected boolean onDependenceCompleted(IQueryTask<TContextData> task, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		return true;
	}

	/**
	 * Called by prepare right after the status has become READY.
	 */
	protected abstract boolean enterReady(IQueryContext<TContextData> context, IQueryMonitor monitor);

	/**
	 * 执行前的操作
	 */
	protected void beforeExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) {
	}

	/**
	 * 执行任务；
	 */
	protected abstract boolean doExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException;

	/**
	 * 执行后的操作
	 */
	protected void afterExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) {
	}

	@Override
	public String getID() {
		return this.id;
	}

	@Override
	public int getStatus() {
		return this.status;
	}

	@Override
	public String getTitle() {
		return this.title;
	}

	@Override
	public TNetwork network() {
		return qn;
	}

	/**
	 * 获取属性值
	 */
	public Object getProperty(String name) {
		return PropertyUtil.getProperty(this.propertyData, name);
	}

	/**
	 * 设置属性值
	 */
	public void setProperty(String name, Object value) {
		this.propertyData = PropertyUtil.setProperty(this.propertyData, name, value);
	}

	public String[] getPropertyNames() {
		return PropertyUtil.getPropertyNames(this.propertyData);
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// Only the exact IQueryNetwork interface matches, because equals is used. Asking for the
		// concrete network class, or for a sub-interface, returns null.
		if (IQueryNetwork.class.equals(clazz)) {
			return (TAdaptor) qn;
		} else {
			return null;
		}
	}


	@Override
	public void dispose() {
		// Drops the references but leaves status unchanged. After this, network() returns null and
		// isDisposed reports true.
		this.propertyData = null;
		qn = null;
	}

	public boolean isDisposed() {
		// Disposal is judged only by the network reference, so a task built with a null network
		// also counts as disposed.
		if (qn == null) {
			return true;
		} else {
			return false;
		}
	}


}
