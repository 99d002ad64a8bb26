/*
 * A query key is also an argument, so it carries a default value, a title setter and a constant
 * flag.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;

public interface IQueryKey extends IQueryArgument, IRelyingTarget, ITypable, INamable{

}
