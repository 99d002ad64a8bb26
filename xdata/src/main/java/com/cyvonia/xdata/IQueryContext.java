/*
 * Carries the state of one query run: the context data, the compile context and the data define
 * provider, each with a getter and a setter, plus a domain string. It creates requests for one or
 * many statements and hands out executors, optionally chosen by an int type. It also exposes a
 * performance optimizer and resolves key values against a parent block.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

public interface IQueryContext<TContextData> extends IDataContext<TContextData>, IDisposable{

	String getDomain();

	TContextData getContextData();

	void setContextData(final TContextData data);

	ICompileContext<TContextData> getCompileContext();

	void setCompileContext(ICompileContext<TContextData> c);

	IDataDefineProvider<TContextData> getDataDefineProvider();

	void setDataDefineProvider(IDataDefineProvider<TContextData> dataDefineProvider);

	ISingleQueryRequest newQueryRequest(IQueryStatement statement);

	/**
	 * An array argument yields an IMultiQueryRequest and a single statement yields an
	 * ISingleQueryRequest; which overload runs follows the static type of the argument.
	 */
	IMultiQueryRequest newQueryRequest(IQueryStatement[] statements);

	IQueryExecutor<TContextData> getQueryExecutor(IMessageMonitor m);

	IQueryExecutor<TContextData> getQueryExecutor(int type, IMessageMonitor m);
	
	IPerformanceOptimizer getPerformanceOptimizer();

	IDataValue[] getKeyValues(IDataValue[] keys, IQueryBlock parent, IMessageMonitor m);

	void dispose();

}
