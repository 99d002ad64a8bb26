/*
 * Creates a query context whose context data type is fixed by the Class token passed in, so
 * callers get a typed context without casting.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IQueryContextFactory {

	<TContextData> IQueryContext<TContextData> create(Class<TContextData> contextDataType, IMessageMonitor m);

}
