/*
 * A named block inside an advanced statement, with a mutable title and a primary data table.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.INamable;

public interface IQueryRegion extends IQueryUnit, IQueryBlock, INamable, IContainerVisiable, IAdaptable{

	String getName();
	
	String getTitle();
	
	void setTitle(String title);
	
	IDataTable getPrimaryTable();

	/**
	 * Narrows IQueryBlock.parent to IAdvancedStatement, which, as a covariant return, must itself
	 * be an IQueryBlock.
	 */
	IAdvancedStatement parent();
}
