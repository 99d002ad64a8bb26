// Stand-in for the outside library com.cyvonia.xlib: a monitor that prints messages, keeps the problems
// it accepts, traces enter/exit and follows the progress of a task and its sub-tasks.
// A null stream prints nothing.
package com.cyvonia.xlib.track;

import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.IProgramTracker;
import com.cyvonia.xlib.IProgressMonitor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractMixedMonitor<TMonitor> implements IProgressMonitor<TMonitor>, IMessageMonitor, IProgramTracker {

	private final PrintStream normalOut;
	private final PrintStream errorOut;
	private final PrintStream trackOut;
	private final List<IProblem> problems = new ArrayList<IProblem>();
	private IProblem firstError;
	private TaskNode root;
	private TaskNode current;
	private TaskNode pending;
	private int depth;
	private volatile boolean canceled;

	protected AbstractMixedMonitor(PrintStream normalOut, PrintStream errorOut, PrintStream trackOut) {
		this.normalOut = normalOut;
		this.errorOut = errorOut;
		this.trackOut = trackOut;
	}

	protected abstract TMonitor getSubTaskMonitor(TaskNode subTask);

	protected boolean isPrintProgress() {
		return false;
	}

	private static void print(PrintStream out, String text) {
		if (out != null) {
			out.println(text);
		}
	}

	public IProblem firstError() {
		return firstError;
	}

	/** The errors and warnings accepted since the last clearProblems, in order. */
	public List<IProblem> getProblems() {
		return problems;
	}

	public void clearProblems() {
		problems.clear();
		firstError = null;
	}

	public void message(String msg, Object sender) {
		print(normalOut, msg);
	}

	public boolean debug(int id, String msg, Object sender) {
		print(trackOut, msg);
		return true;
	}

	public boolean warn(IProblem problem) {
		problems.add(problem);
		print(errorOut, "warning " + problem);
		return true;
	}

	public boolean error(IProblem problem) {
		problems.add(problem);
		if (firstError == null) {
			firstError = problem;
		}
		print(errorOut, "error " + problem);
		return true;
	}

	public boolean report(Exception exc, String message, Object sender) {
		if (errorOut != null) {
			exc.printStackTrace(errorOut);
		}
		return error(new ExceptionTrace(exc, message, sender));
	}

	public void enter(Class<?> clazz, String instance, String method) {
		print(trackOut, "  ".repeat(depth++) + "> " + instance + "." + method);
	}

	public void exit(Class<?> clazz, String instance, String method) {
		print(trackOut, "  ".repeat(Math.max(0, --depth)) + "< " + instance + "." + method);
	}

	public void beginTask(String name, double total) {
		TaskNode node = pending != null ? pending : new TaskNode(current, 0);
		pending = null;
		node.total = total;
		if (node.parent == null) {
			root = node;
		} else {
			node.parent.running = node;
		}
		current = node;
		printProgress(name);
	}

	public void stepTask(double worked) {
		if (current != null) {
			current.worked += worked;
			printProgress(null);
		}
	}

	public void finishTask() {
		// A sub-task that was never begun counts as done with its parent.
		pending = null;
		if (current == null) {
			return;
		}
		current.worked = current.total;
		current.running = null;
		TaskNode parent = current.parent;
		if (parent != null) {
			parent.running = null;
			parent.worked += current.work;
		}
		current = parent;
		printProgress(null);
	}

	public TMonitor subTask(String id, double work) {
		pending = new TaskNode(current, work);
		return getSubTaskMonitor(pending);
	}

	/** The share of the top task that is done, from 0 to 1. */
	public double getProgress() {
		return root == null ? 0 : root.progress();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	private void printProgress(String name) {
		if (isPrintProgress()) {
			print(normalOut, (name == null ? "" : name + " ") + Math.round(getProgress() * 100) + "%");
		}
	}
}
