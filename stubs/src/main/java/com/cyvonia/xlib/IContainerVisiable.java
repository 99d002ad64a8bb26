// Stand-in for the outside library com.cyvonia.xlib: a container that walks its children through a visitor.
package com.cyvonia.xlib;

public interface IContainerVisiable {

	<TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor);
}
