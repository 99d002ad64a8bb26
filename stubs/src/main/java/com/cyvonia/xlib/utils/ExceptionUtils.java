// Stand-in for the outside library com.cyvonia.xlib: exception helpers.
package com.cyvonia.xlib.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class ExceptionUtils {

	private ExceptionUtils() {
	}

	/** The stack trace as text, after the heading when one is given. */
	public static String getStackTrace(Throwable t, String heading) {
		StringWriter out = new StringWriter();
		if (heading != null) {
			out.write(heading + System.lineSeparator());
		}
		t.printStackTrace(new PrintWriter(out, true));
		return out.toString();
	}
}
