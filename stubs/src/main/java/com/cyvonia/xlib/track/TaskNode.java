// Stand-in for the outside library com.cyvonia.xlib: a task in a monitor's progress tree, worth
// "work" units of its parent's total.
package com.cyvonia.xlib.track;

public class TaskNode {

	final TaskNode parent;
	final double work;
	double total;
	double worked;
	TaskNode running;

	TaskNode(TaskNode parent, double work) {
		this.parent = parent;
		this.work = work;
	}

	/** The share of this task that is done, from 0 to 1. */
	double progress() {
		if (total <= 0) {
			return 0;
		}
		double done = worked + (running == null ? 0 : running.progress() * running.work);
		return Math.min(1, done / total);
	}
}
