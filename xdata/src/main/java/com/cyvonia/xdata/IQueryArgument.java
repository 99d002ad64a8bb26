/*
 * A named, typed query argument that is also a relying target, and that carries a default value
 * and a constant flag.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;

public interface IQueryArgument extends IRelyingTarget, INamable, ITypable{
	
	IDataValue getDefaultValue();
	
	void setTitle(String title);

	boolean isConstant();

}
