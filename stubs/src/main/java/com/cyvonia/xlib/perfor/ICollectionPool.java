// Stand-in for the outside library com.cyvonia.xlib: hands out empty collections and takes them back.
package com.cyvonia.xlib.perfor;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public interface ICollectionPool {

	<T> List<T> getList(boolean randomAccess);

	@SuppressWarnings("rawtypes")
	Map getMap();

	<T> Set<T> getSet();

	<T> Queue<T> getQueue(int capacity);

	void putList(List<?> list, boolean randomAccess);

	void putMap(Map<?, ?> map);
}
