/*
 * A query element that reports the IQueryBlock it belongs to; IFormulaNode, IQueryLeaf and
 * IQueryRegion extend it.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;

public interface IQueryUnit extends IAdaptable{

	IQueryBlock getBelone();
	
}
