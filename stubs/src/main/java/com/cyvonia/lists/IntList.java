// Stand-in for the outside library com.cyvonia.lists: a growable list of int kept in ascending order.
package com.cyvonia.lists;

import java.util.Arrays;

public class IntList {

	private int[] values = new int[4];
	private int size;

	public void sortAdd(int value) {
		int pos = Arrays.binarySearch(values, 0, size, value);
		if (pos >= 0) {
			return;
		}
		pos = -pos - 1;
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		System.arraycopy(values, pos, values, pos + 1, size - pos);
		values[pos] = value;
		size++;
	}

}
