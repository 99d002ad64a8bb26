// Stand-in for the outside library com.cyvonia.xlib: an object with a data type code.
package com.cyvonia.xlib;

public interface ITypable {

	int getType();
}
