/*
 * A result data set whose fields can be read by key, by column or by position, with a total count,
 * an ignore flag, a static flag, a modification check and a key existence check.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

public interface IQueryResult extends IDataSet, IDisposable{

	/**
	 * Field reads and counts declare ProblemException, while the flag and check methods do not.
	 */
	IQueryField getField(IQueryKey key) throws ProblemException;

	IQueryField getField(IQueryColumn column) throws ProblemException;

	IQueryField getField(int index) throws ProblemException;

	int getFieldCount() throws ProblemException;

	int getTotalCount() throws ProblemException;

	void setIgnore(boolean ignore);

	boolean isIgnore();

	boolean isStatic();

	boolean checkModifies(IMessageMonitor m);

	int checkExist(IDataValue[] keys);

	void dispose();
}
