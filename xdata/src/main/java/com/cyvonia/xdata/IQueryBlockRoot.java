/*
 * The top block of a tree, which can also look up blocks by name.
 */
package com.cyvonia.xdata;

public interface IQueryBlockRoot extends IQueryBlock{

	IQueryBlock findBlock(String name);
}
