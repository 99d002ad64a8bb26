// Stand-in for the outside library com.cyvonia.xlib: the process-wide default monitor, writing to the console.
package com.cyvonia.xlib;

import com.cyvonia.xlib.track.AbstractMixedMonitor;
import com.cyvonia.xlib.track.TaskNode;

public final class XSeriesMessageMonitor extends AbstractMixedMonitor<XSeriesMessageMonitor> {

	private static final XSeriesMessageMonitor MONITOR = new XSeriesMessageMonitor();

	private XSeriesMessageMonitor() {
		super(System.out, System.err, null);
	}

	public static IMessageMonitor getMonitor() {
		return MONITOR;
	}

	@Override
	protected XSeriesMessageMonitor getSubTaskMonitor(TaskNode subTask) {
		return this;
	}
}
