// Stand-in for the outside library com.cyvonia.xlib: the progress of a task and its sub-tasks, and cancel.
package com.cyvonia.xlib;

public interface IProgressMonitor<TMonitor> {

	void beginTask(String name, double total);

	void stepTask(double worked);

	void finishTask();

	TMonitor subTask(String id, double work);

	boolean isCanceled();
}
