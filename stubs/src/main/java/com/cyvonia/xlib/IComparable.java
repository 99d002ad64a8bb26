// Stand-in for the outside library com.cyvonia.xlib: a value that compares itself with another (<0, 0 or >0).
package com.cyvonia.xlib;

public interface IComparable<T> {

	double compare(T other);
}
