/*
 * Query monitor that discards messages, debug output, warnings, task progress and enter/exit
 * tracing. It keeps only the first error or reported exception until clearProblems resets it, and
 * firstError returns that stored problem. subTask returns this same object, so sub-tasks share
 * that single slot.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.track.ExceptionTrace;

/**
 * 空的查询监视器
 */
public class NullQueryMonitor implements IQueryMonitor {
	private IProblem firstError;

	public NullQueryMonitor() {

	}

	@Override
	public void message(String msg, Object sender) {
	}

	@Override
	public boolean debug(int id, String msg, Object sender) {
		// Debug output and warnings return true, while error and report return false.
		return true;
	}

	@Override
	public boolean warn(IProblem problem) {
		return true;
	}

	@Override
	public boolean error(IProblem problem) {
		// Later errors are dropped, so firstError keeps the earliest one.
		if (this.firstError == null) {
			this.firstError = problem;
		}
		return false;
	}

	@Override
	public boolean report(Exception exc, String message, Object sender) {
		if (this.firstError == null) {
			// Exceptions are wrapped with their message and sender so they can be held in the same
			// slot as other problems.
			this.firstError = new ExceptionTrace(exc, message, sender);
		}
		return false;
	}

	@Override
	public void beginTask(String name, double total) {

	}

	@Override
	public void finishTask() {

	}

	@Override
	public void stepTask(double worked) {

	}

	@Override
	public IQueryMonitor subTask(String id, double work) {
		return this;
	}

	@Override
	public void enter(Class<?> clazz, String instance, String method) {

	}

	@Override
	public void exit(Class<?> clazz, String instance, String method) {

	}

	public IProblem firstError() {
		return this.firstError;
	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void clearProblems() {
		this.firstError = null;
	}

}
