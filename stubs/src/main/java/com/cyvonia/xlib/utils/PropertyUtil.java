// Stand-in for the outside library com.cyvonia.xlib: properties held in a flat array [name0, value0, name1, value1, ...];
// null holds none.
package com.cyvonia.xlib.utils;

import java.util.Arrays;

public final class PropertyUtil {

	private PropertyUtil() {
	}

	private static int indexOf(Object[] data, String name) {
		for (int i = 0; data != null && i + 1 < data.length; i += 2) {
			if (name.equals(data[i])) {
				return i;
			}
		}
		return -1;
	}

	public static Object getProperty(Object[] data, String name) {
		int i = indexOf(data, name);
		return i < 0 ? null : data[i + 1];
	}

	public static Object[] setProperty(Object[] data, String name, Object value) {
		return set(data == null ? new Object[0] : data, name, value);
	}

	public static String[] setProperty(String[] data, String name, String value) {
		return set(data == null ? new String[0] : data, name, value);
	}

	private static <T> T[] set(T[] data, String name, T value) {
		int i = indexOf(data, name);
		if (i >= 0 && value != null) {
			data[i + 1] = value;
			return data;
		}
		if (i >= 0) {
			T[] left = Arrays.copyOf(data, data.length - 2);
			System.arraycopy(data, i + 2, left, i, data.length - i - 2);
			return left;
		}
		if (value == null) {
			return data;
		}
		T[] grown = Arrays.copyOf(data, data.length + 2);
		grown[data.length] = (T) name;
		grown[data.length + 1] = value;
		return grown;
	}

	public static String[] getPropertyNames(Object[] data) {
		String[] names = new String[data == null ? 0 : data.length / 2];
		for (int i = 0; i < names.length; i++) {
			names[i] = (String) data[i * 2];
		}
		return names;
	}
}
