package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 链头</p> 
 */
public interface ISegment<T> {
	
	/**
	 * @return 链头
	 */
	T getHead();
	
}
