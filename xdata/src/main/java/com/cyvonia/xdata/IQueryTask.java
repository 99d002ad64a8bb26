/*
 * A unit of work inside an IQueryNetwork, identified by an ID string, with a title, an int status
 * and object properties. It has prepare and execute steps, and only execute declares
 * ProblemException.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IPropertyHolder;
import com.cyvonia.xlib.problem.ProblemException;

public interface IQueryTask<TContextData> extends IPropertyHolder<Object>, IDisposable, IAdaptable{

	IQueryNetwork<TContextData> network();

	String getID();

	String getTitle();

	int getStatus();

	void prepare(IQueryTask<TContextData> task, IQueryContext<TContextData> c, IQueryMonitor m);

	void execute(IQueryContext<TContextData> c, IQueryMonitor m) throws ProblemException;

	/**
	 * Writes into a builder the caller owns; it overloads Object.toString rather than overriding
	 * it.
	 */
	void toString(StringBuilder builder);
}
