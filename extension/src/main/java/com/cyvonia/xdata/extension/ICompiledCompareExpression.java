/*
 * Compiled expression for a comparison, exposing its operator and its left and right operand
 * values, each evaluated against a data context with a monitor.
 */
package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xlib.IMessageMonitor;

public interface ICompiledCompareExpression<TAst> extends ICompiledExpression<TAst> {

    String getOperator();
    
    <TContextData> IDataValue getLeftValue(IDataContext<TContextData> context, IMessageMonitor monitor);
    
    <TContextData> IDataValue getRightValue(IDataContext<TContextData> context, IMessageMonitor monitor);
    
}
