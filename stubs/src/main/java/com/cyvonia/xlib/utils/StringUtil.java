// Stand-in for the outside library com.cyvonia.xlib: string helpers.
package com.cyvonia.xlib.utils;

public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
