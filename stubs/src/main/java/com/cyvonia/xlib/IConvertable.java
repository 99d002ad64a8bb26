// Stand-in for the outside library com.cyvonia.xlib: a value that converts itself to another type.
package com.cyvonia.xlib;

public interface IConvertable<T> {
}
