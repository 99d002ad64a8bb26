/*
 * Builds problem objects and hands them to a message monitor or compile context, turning a refusal
 * into an exception. Each error, warn and report method calls its receiver and throws
 * ReportedProblem (ReportedException for report) when the receiver returns false, so a caller
 * carries on only if the problem was accepted. The kind-based overloads go through createError or
 * createWarning, which choose a program, execute or custom problem class from the kind, while the
 * compile-context overloads build CompileError or CompileWarning carrying source positions.
 * checkCanceled lets long loops stop by throwing OperationCanceledException.
 */
package com.cyvonia.xdata.util;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompileProblem;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.problem.CompileError;
import com.cyvonia.xdata.problem.CompileWarning;
import com.cyvonia.xdata.problem.ExecuteError;
import com.cyvonia.xdata.problem.ExecuteWarning;
import com.cyvonia.xdata.problem.ProgramError;
import com.cyvonia.xdata.problem.ProgramWarning;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.IProgressMonitor;
import com.cyvonia.xlib.problem.CustomError;
import com.cyvonia.xlib.problem.CustomWarning;
import com.cyvonia.xlib.problem.OperationCanceledException;
import com.cyvonia.xlib.problem.ReportedException;
import com.cyvonia.xlib.problem.ReportedProblem;

/**
 * 异常报告工具类
 */
public final class ProblemUtil {

	/**
	 * startPos and stopPos locate the problem inside the formula source, and the compile context,
	 * not a message monitor, decides whether compilation may go on.
	 */
	public static void error(int id,String description,IFormulaSource source,int startPos,int stopPos,Object sender,ICompileContext<?> context) {
		ICompileProblem problem = new CompileError(id,description,source,startPos,stopPos,sender);
		if (!context.error(problem)) {
			throw new ReportedProblem(problem);
		}
	}
	
	public static void error(int kind,int id,String description,Object source,Object sender,IMessageMonitor monitor) {
		IProblem problem = createError(kind,id,description,source,sender);
		error(problem,monitor);
	}
	
	/**
	 * Same as the overload above, but causeBy is kept as the cause of the created problem.
	 */
	public static void error(int kind,int id,String description,Object source,Throwable causeBy,Object sender,IMessageMonitor monitor) {
		IProblem problem = createError(kind,id,description,causeBy,source,sender);
		error(problem,monitor);
	}
	
	/**
	 * Both kind-based error overloads end here; a false return from the monitor means stop, so the
	 * problem is thrown wrapped in ReportedProblem.
	 */
	public static void error(IProblem problem,IMessageMonitor monitor) {
		if (!monitor.error(problem)) {
			throw new ReportedProblem(problem);
		}
	}
	
	public static void warn(int id,String description,IFormulaSource source,int startPos,int stopPos,Object sender,ICompileContext<?> context) {
		ICompileProblem problem = new CompileWarning(id,description,source,startPos,stopPos,sender);
		if (!context.warn(problem)) {
			throw new ReportedProblem(problem);
		}
	}
	
	public static void warn(int kind,int id,String description,Object source,Object sender,IMessageMonitor monitor) {
		IProblem problem = createWarning(kind,id,description,source,sender);
		warn(problem,monitor);
	}
	
	public static void warn(int kind,int id,String description,Object source,Throwable causeBy,Object sender,IMessageMonitor monitor) {
		IProblem problem = createWarning(kind,id,description,causeBy,source,sender);
		warn(problem,monitor);
	}
	
	public static void warn(IProblem problem,IMessageMonitor monitor) {
		if (!monitor.warn(problem)) {
			throw new ReportedProblem(problem);
		}
	}

	/**
	 * If the monitor declines the report, the original exception travels on as the cause of a
	 * ReportedException together with the message and sender.
	 */
	public static void report(Exception exc,String message,Object sender,IMessageMonitor monitor) {
		if (!monitor.report(exc,message,sender)) {
			throw new ReportedException(message,exc,sender);
		}
	}
	
	public static IProblem createError(int kind,int id,String description,Object source,Object sender) {
		return createError(kind,id,description,null,source,sender);
	}
	
	/**
	 * The kind is matched against PROBLEM_KIND_PROGRAM and PROBLEM_KIND_EXECUTE; any other kind
	 * becomes a CustomError that keeps the kind number, so callers may pass kinds of their own.
	 */
	public static IProblem createError(int kind,int id,String description,Throwable causeBy,Object source,Object sender) {
		IProblem problem = null;
		switch (kind) {
		case XData.PROBLEM_KIND_PROGRAM: {
			problem = new ProgramError(id,description,causeBy,source,sender);
			break;
		}
		case XData.PROBLEM_KIND_EXECUTE: {
			problem = new ExecuteError(id,description,causeBy,source,sender);
			break;
		}
		default: {
			problem = new CustomError(kind,id,description,causeBy,source,sender);
			break;
		}
		}
		return problem;
	}
	
	public static IProblem createWarning(int kind,int id,String description,Object source,Object sender) {
		return createWarning(kind,id,description,null,source,sender);
	}
	
	/**
	 * Mirrors createError with the warning classes; causeBy may be null, as the shorter overload
	 * passes.
	 */
	public static IProblem createWarning(int kind,int id,String description,Throwable causeBy,Object source,Object sender) {
		IProblem problem = null;
		switch (kind) {
		case XData.PROBLEM_KIND_PROGRAM: {
			problem = new ProgramWarning(id,description,causeBy,source,sender);
			break;
		}
		case XData.PROBLEM_KIND_EXECUTE: {
			problem = new ExecuteWarning(id,description,causeBy,source,sender);
			break;
		}
		default: {
			problem = new CustomWarning(kind,id,description,causeBy,source,sender);
			break;
		}
		}
		return problem;
	}
	
	/**
	 * Meant to be called between steps of a long operation; the exception unwinds the caller
	 * instead of returning a flag it could ignore.
	 */
	public static void checkCanceled(IProgressMonitor<?> monitor) {
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
	}
	
}
