/*
 * Compiled expression for a calculation whose result goes to an assignment target formula node,
 * which can be read and replaced.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IFormulaNode;

public interface ICompiledCalculateExpression<TAst> extends ICompiledExpression<TAst> {
    
    IFormulaNode getAssignTarget();
    
    void setAssignTarget(IFormulaNode assignTarget);

}
