/*
 * Pairs a long order number with a preexecute call made against a runtime IQueryContext.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IPreexecutable {

	long getOrderNumber();

	<TContextData> void preexecute(IQueryContext<TContextData> c, IMessageMonitor m);

}
