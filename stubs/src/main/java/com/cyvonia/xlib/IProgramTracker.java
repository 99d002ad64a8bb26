// Stand-in for the outside library com.cyvonia.xlib: traces entry into and exit from methods.
package com.cyvonia.xlib;

public interface IProgramTracker {

	void enter(Class<?> clazz, String instance, String method);

	void exit(Class<?> clazz, String instance, String method);
}
