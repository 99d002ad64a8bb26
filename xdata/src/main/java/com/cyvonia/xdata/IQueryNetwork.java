/*
 * Holds a graph of query tasks keyed by string, with directed relyings from a source key to a
 * target key at an int level. Tasks can be added, removed or replaced by key. Relyings can be
 * removed or rekeyed from either end, and each such call returns the affected relyings. The
 * network is prepared and executed against an IQueryContext, yields results per statement, and
 * takes table names through notify.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Collection;

public interface IQueryNetwork<TContextData> extends IDisposable{

	void addTask(IQueryTask<TContextData> task, IMessageMonitor m);
	IQueryTask<TContextData> removeTask(String key, IMessageMonitor m);
	/**
	 * Returns a boolean, whereas removeTask returns an IQueryTask.
	 */
	boolean replaceTask(String key, IQueryTask<TContextData> newTask, IMessageMonitor m);
	void addRelying(String sourceKey, String targetKey, int level);
	/**
	 * The returned collections are typed with ? extends, so callers can read relyings from them
	 * but cannot add any except null.
	 */
	Collection<? extends IRelying<String,String>> removeRelyingByTarget(String targetKey, IMessageMonitor m);
	Collection<? extends IRelying<String,String>> removeRelyingBySource(String sourceKey, IMessageMonitor m);
	Collection<? extends IRelying<String,String>> replaceRelyingByTarget(String targetKey, String newTargetKey, IMessageMonitor m);
	Collection<? extends IRelying<String,String>> replaceRelyingBySource(String sourceKey, String newSourceKey, IMessageMonitor m);

	void prepare(IQueryContext<TContextData> c, IQueryMonitor m);

	void execute(IQueryContext<TContextData> c, IQueryMonitor m);
	/**
	 * The statement parameter is named updater, the same name IQueryExecutor.update gives its
	 * statement.
	 */
	IQueryResult getResult(IQueryStatement updater, IQueryContext<TContextData> c, IQueryMonitor m);
	void notify(String table, IQueryContext<TContextData> c, IQueryMonitor m);
	IQueryTask<TContextData> getTask(String key);

	Collection<? extends IRelying<String,String>> getDepends(String key);
	Collection<? extends IRelying<String,String>> getFollows(String key);
}
