/*
 * A column used for ordering, which adds whether it sorts ascending.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IContainerVisiable;

public interface IQueryOrderColumn extends IQueryColumn, IContainerVisiable{
	
	boolean isAsc();
}
