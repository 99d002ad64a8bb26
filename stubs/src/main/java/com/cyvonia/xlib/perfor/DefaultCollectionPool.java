// Stand-in for the outside library com.cyvonia.xlib: a pool that keeps nothing. Each get gives a new,
// insertion-ordered collection, so none is ever handed to two borrowers; a put clears it.
package com.cyvonia.xlib.perfor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class DefaultCollectionPool implements ICollectionPool {

	@Override
	public <T> List<T> getList(boolean randomAccess) {
		return new ArrayList<T>();
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Map getMap() {
		return new LinkedHashMap();
	}

	@Override
	public <T> Set<T> getSet() {
		return new LinkedHashSet<T>();
	}

	@Override
	public <T> Queue<T> getQueue(int capacity) {
		return new ArrayDeque<T>();
	}

	@Override
	public void putList(List<?> list, boolean randomAccess) {
		list.clear();
	}

	@Override
	public void putMap(Map<?, ?> map) {
		map.clear();
	}
}
