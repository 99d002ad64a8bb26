/*
 * Collects data accesses for a table and its key values, each tied to the IQueryLeaf it depends
 * on. It also records, per task string and Object flag, which accesses have been served or
 * satisfied. The four add methods share the table, keys, depend leaf, context and monitor
 * arguments. They differ only in what is accessed: a field, a statistic over a field under a
 * condition, a computable expression, or an updater.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;

public interface IQueryAccessBuilder<TContextData> extends IDisposable{

	/**
	 * The append and test methods come in pairs, served and satisfied, and both pairs are keyed by
	 * the same task string and Object flag.
	 */
	void appendServed(String task, Object accessFlag);
	
	boolean isServed(String task, Object accessFlag);

	void appendSatisfied(String task, Object accessFlag);

	boolean isSatisfied(String task, Object accessFlag);
	
	IAccessInfo createAccessInfo(String table, IDataValue[] keys);
	
	void addFieldAccess(String table, IDataField field, IDataValue[] keys, IQueryLeaf depend, IQueryContext<TContextData> c, IMessageMonitor m);

	void addStatAccess(String table, int operator, IDataField field, IConditionExpression condition, IDataValue[] keys, IQueryLeaf depend, IQueryContext<TContextData> c, IMessageMonitor m);

	/**
	 * An IFormulaNode is an IComputable, so a formula node can be passed here directly.
	 */
	void addComputeAccess(String table, IComputable expression, IDataValue[] keys, IQueryLeaf depend, IQueryContext<TContextData> c, IMessageMonitor m);

	void addUpdateAccess(String table, IUpdatable updater, IDataValue[] keys, IQueryLeaf depend, IQueryContext<TContextData> c, IMessageMonitor m);

}
