// Stand-in for the outside library com.cyvonia.xlib: an object holding a raw value.
package com.cyvonia.xlib;

public interface IValuable {

	Object getValue();
}
