// Stand-in for the outside library com.cyvonia.xlib: an opaque comparator handed along with data values.
package com.cyvonia.xlib;

public interface IComparator<T> {
}
