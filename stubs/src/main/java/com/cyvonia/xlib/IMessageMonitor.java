// Stand-in for the outside library com.cyvonia.xlib: receives messages, problems and reported exceptions;
// a false result means the problem was refused and the caller stops.
package com.cyvonia.xlib;

public interface IMessageMonitor extends IProgramTracker {

	void message(String msg, Object sender);

	boolean debug(int id, String msg, Object sender);

	boolean warn(IProblem problem);

	boolean error(IProblem problem);

	boolean report(Exception exc, String message, Object sender);
}
