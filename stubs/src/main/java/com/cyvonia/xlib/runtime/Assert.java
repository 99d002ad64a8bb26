// Stand-in for the outside library com.cyvonia.xlib: runtime assertions.
package com.cyvonia.xlib.runtime;

public final class Assert {

	private Assert() {
	}

	public static void isTrue(boolean condition) {
		if (!condition) {
			throw new IllegalStateException("Assertion failed");
		}
	}
}
