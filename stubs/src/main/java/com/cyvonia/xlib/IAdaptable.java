// Stand-in for the outside library com.cyvonia.xlib: an object that gives views of itself by type.
package com.cyvonia.xlib;

public interface IAdaptable {

	<TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz);
}
