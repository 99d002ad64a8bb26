/*
 * Adaptable object that a query context can update, reporting progress through a message monitor.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 
 *<p>Title: 更新接口</p> 
 */
public interface IUpdatable extends IAdaptable {

	/**
	 * This takes an IUpdatable, not Object, so it overloads rather than overrides Object.equals
	 * and is reached only through an IUpdatable-typed reference.
	 */
	boolean equals(IUpdatable updatable);
	
	<TContextData> boolean update(IQueryContext<TContextData> context, IMessageMonitor monitor) throws ProblemException;
}
