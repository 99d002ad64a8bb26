// Stand-in for the outside library com.cyvonia.xlib: an object with a name and a title.
package com.cyvonia.xlib;

public interface INamable {

	String getName();

	String getTitle();
}
