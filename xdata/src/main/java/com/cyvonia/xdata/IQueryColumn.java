/*
 * A named, typed output column with a mutable title, whose value comes from an IExpression;
 * IQueryOrderColumn extends it with a direction.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;

public interface IQueryColumn extends INamable, ITypable, IContainerVisiable, IAdaptable{

	String getTitle();
	
	void setTitle(String title);
	
	IExpression getValueExpression();

}
