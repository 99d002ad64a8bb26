/*
 * Builds the expression engine's DataContext from an xdata data context, with a monitor for
 * messages raised while doing so.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.expression.base.DataContext;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xlib.IMessageMonitor;

public interface IFormulaDataContextFactory {

    <TContextData> DataContext getDataContext(IDataContext<TContextData> context, IMessageMonitor monitor);
    
}
