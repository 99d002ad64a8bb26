// Stand-in for the outside library com.cyvonia.xlib: null-safe comparison and "mixed" slots holding one item
// or several.
package com.cyvonia.xlib.utils;

import com.cyvonia.xlib.IDataRequestor;

import java.util.ArrayList;
import java.util.Objects;

public class DataUtil {

	protected DataUtil() {
	}

	public static boolean equals(Object a, Object b) {
		return Objects.equals(a, b);
	}

	/** Several items are held in a MixedList, so an item that is itself a list stays one item. */
	private static final class MixedList extends ArrayList<Object> {
		private static final long serialVersionUID = 1L;
	}

	public static Object addMixedData(Object mixed, Object data) {
		if (mixed == null) {
			return data;
		}
		if (mixed instanceof MixedList) {
			((MixedList) mixed).add(data);
			return mixed;
		}
		MixedList list = new MixedList();
		list.add(mixed);
		list.add(data);
		return list;
	}

	@SuppressWarnings("unchecked")
	public static <TKey, TData> int getMixedData(Object mixed, IDataRequestor<TKey, TData> requestor) {
		if (mixed == null) {
			return 0;
		}
		Iterable<Object> items = mixed instanceof MixedList ? (MixedList) mixed : java.util.List.of(mixed);
		int count = 0, index = 0;
		for (Object item : items) {
			if (requestor.accept((TKey) Integer.valueOf(index++), (TData) item)) {
				count++;
			}
		}
		return count;
	}
}
