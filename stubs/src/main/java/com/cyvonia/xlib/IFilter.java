// Stand-in for the outside library com.cyvonia.xlib: a predicate.
package com.cyvonia.xlib;

public interface IFilter<T> {

	boolean accept(T data);
}
