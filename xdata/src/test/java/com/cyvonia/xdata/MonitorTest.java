/*
 * Exercises the query monitors through ProblemUtil: collecting problems, tracking nested task
 * progress and cancellation. It also shows how ProblemUtil turns a monitor's refusal into an
 * exception.
 */
package com.cyvonia.xdata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xdata.query.SimpleQueryMonitor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.OperationCanceledException;
import com.cyvonia.xlib.problem.ReportedException;
import com.cyvonia.xlib.problem.ReportedProblem;
import org.junit.jupiter.api.Test;

class MonitorTest {

	@Test
	void simpleMonitorCollectsErrorsAndWarnings() {
		// Null streams keep the monitor silent during the test.
		SimpleQueryMonitor monitor = new SimpleQueryMonitor(null, null, null);
		ProblemUtil.warn(5, 1, "warning", null, this, monitor);
		assertNull(monitor.firstError());
		ProblemUtil.error(5, 2, "first", null, this, monitor);
		ProblemUtil.error(7, 3, "second", null, this, monitor);
		// firstError keeps the first error even after a second one arrives, while getProblems
		// holds all three in order, warning first.
		IProblem first = monitor.firstError();
		assertTrue(first.isError());
		assertEquals("[2] first", first.toString());
		assertEquals(3, monitor.getProblems().size());
		assertFalse(monitor.getProblems().get(0).isError());
		monitor.clearProblems();
		assertNull(monitor.firstError());
		assertTrue(monitor.getProblems().isEmpty());
	}

	@Test
	void simpleMonitorFollowsProgressOfSubTasksAndCancel() {
		SimpleQueryMonitor monitor = new SimpleQueryMonitor(null, null, null);
		monitor.beginTask("all", 100);
		monitor.stepTask(10);
		IQueryMonitor sub = monitor.subTask("part", 40);
		sub.beginTask("part", 100);
		sub.stepTask(50);
		// Parent did 10 of 100, and the sub-task worth 40 is half done: (10 + 0.5 × 40) / 100 =
		// 0.3.
		assertEquals(0.3, monitor.getProgress(), 1e-9);
		sub.finishTask();
		// Finishing the sub-task adds its full 40: (10 + 40) / 100 = 0.5.
		assertEquals(0.5, monitor.getProgress(), 1e-9);
		// A sub-task that is never begun is dropped when the parent finishes, which sets the
		// parent to its full total.
		monitor.subTask("never begun", 20);
		monitor.finishTask();
		assertEquals(1, monitor.getProgress(), 1e-9);

		// Returns normally while the monitor is not canceled.
		ProblemUtil.checkCanceled(monitor);
		monitor.setCanceled(true);
		assertThrows(OperationCanceledException.class, () -> ProblemUtil.checkCanceled(monitor));
	}

	@Test
	void nullMonitorRefusesErrorsSoProblemUtilThrows() {
		NullQueryMonitor monitor = new NullQueryMonitor();
		ProblemUtil.warn(5, 1, "accepted", null, this, monitor);
		// The null monitor accepts warnings but refuses errors, so ProblemUtil throws, and the
		// refused problem is still recorded as firstError.
		ReportedProblem refused = assertThrows(ReportedProblem.class,
				() -> ProblemUtil.error(5, 2, "refused", null, this, monitor));
		assertSame(monitor.firstError(), refused.getProblem());
		RuntimeException cause = new RuntimeException("boom");
		// A refused report comes back as a ReportedException wrapping the original exception as
		// its cause.
		ReportedException reported = assertThrows(ReportedException.class,
				() -> ProblemUtil.report(cause, "failed", this, monitor));
		assertSame(cause, reported.getCause());
	}
}
