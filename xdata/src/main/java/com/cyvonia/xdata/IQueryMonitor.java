/*
 * Joins progress reporting, messages and program tracking in one monitor, and adds reading the
 * first recorded error and clearing recorded problems.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.IProgramTracker;
import com.cyvonia.xlib.IProgressMonitor;

public interface IQueryMonitor extends IProgressMonitor<IQueryMonitor>, IMessageMonitor, IProgramTracker{

	IProblem firstError();

	void clearProblems();

}
