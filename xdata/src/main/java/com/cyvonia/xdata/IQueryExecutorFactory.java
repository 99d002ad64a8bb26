/*
 * Creates an executor for a context data type, given as a Class token, and an int executor type.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IQueryExecutorFactory{

	<TContextData> IQueryExecutor<TContextData> createExecutor(Class<TContextData> contextDataType, int type, IMessageMonitor m);

}
