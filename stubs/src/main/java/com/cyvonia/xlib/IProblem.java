// Stand-in for the outside library com.cyvonia.xlib: an error or a warning.
package com.cyvonia.xlib;

public interface IProblem {

	boolean isError();
}
