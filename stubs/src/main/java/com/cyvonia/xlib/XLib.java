// Stand-in for the outside library com.cyvonia.xlib: library settings. Debug mode of a component is on when the
// system property "<componentId>.debug" is true.
package com.cyvonia.xlib;

public final class XLib {

	private XLib() {
	}

	public static boolean isDebug(String componentId) {
		return Boolean.getBoolean(componentId + ".debug");
	}
}
