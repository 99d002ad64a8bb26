/*
 * Maps an array of parameter expressions, the owning IQueryStatement and an ICompileContext to a
 * single IExpression.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IPreprocessable {

	<TContextData> IExpression preprocess(IExpression[] params, IQueryStatement statement, ICompileContext<TContextData> c, IMessageMonitor m);

}
