/*
 * An ordered query unit that reports its data accesses when handed an IQueryAccessBuilder, whose
 * add methods take an IQueryLeaf as their dependency.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IQueryLeaf extends IQueryUnit{

	IQueryBlock getBelone();

	long getOrderNumber();

	<TContextData> void accept(IQueryAccessBuilder<TContextData> configer, IQueryContext<TContextData> c, IMessageMonitor m);

}
