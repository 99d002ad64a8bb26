// Stand-in for the outside library com.cyvonia.xlib: the visitor of an IContainerVisiable.
package com.cyvonia.xlib;

public interface IContainerVisitor<TData> {

	boolean interest(int kind);

	boolean enterChild(int kind, Object child, IContainerVisiable parent, TData data, IMessageMonitor monitor);

	void exitChild(int kind, Object child, IContainerVisiable parent, TData data, IMessageMonitor monitor);
}
