// Stand-in for the outside library com.cyvonia.xlib: the callback that DataUtil.getMixedData hands each item to.
package com.cyvonia.xlib;

public interface IDataRequestor<TKey, TData> {

	boolean accept(TKey key, TData data);
}
