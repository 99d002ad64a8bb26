// Stand-in for the outside library com.cyvonia.xlib: holds a word of flags.
package com.cyvonia.xlib;

public interface IFlagHolder<T> {

	T getFlagValue();

	void setFlagValue(T value);
}
