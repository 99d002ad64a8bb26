// Stand-in for the outside library com.cyvonia.xlib: holds named properties; a null value removes one.
package com.cyvonia.xlib;

public interface IPropertyHolder<T> extends IAdaptable {

	T getProperty(String name);

	void setProperty(String name, T value);
}
