/*
 * A single named, typed result value that can be read and written as several Java types. Reads
 * through the typed getters can throw ProblemException, while the plain setters report success as
 * a boolean. Only the IDataValue setter both throws and reports through a monitor.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;
import com.cyvonia.xlib.problem.ProblemException;

public interface IQueryField extends IDataProvider, INamable, ITypable{
	
	boolean isStatic();
	
	boolean setValue(final IDataValue value, IMessageMonitor m) throws ProblemException;
	
	Object getObject() throws ProblemException;

	String getString() throws ProblemException;

	int getInteger() throws ProblemException;

	long getLong() throws ProblemException;

	double getDouble() throws ProblemException;

	/**
	 * Overload choice is static. setValue(null) picks the String form, and a boxed Integer goes to
	 * setValue(Object), because a match without unboxing is preferred over setValue(int).
	 */
	boolean setValue(final Object value);
	
	boolean setValue(final String value);
	
	boolean setValue(final int value);
	
	boolean setValue(final long value);
	
	boolean setValue(final double value);
}
