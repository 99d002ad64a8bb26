// Stand-in for the outside library com.cyvonia.xlib: an object that releases its resources.
package com.cyvonia.xlib;

public interface IDisposable {

	void dispose();

	boolean isDisposed();
}
