/*
 * Marks a custom node that extends formula syntax and yields its IFormulaNode.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xlib.IAdaptable;

/**
 * IFormulaAdaptor标识一个自定义的公式节点，用于扩展公式语法
 * 
 */
public interface IFormulaAdaptor extends IAdaptable {
    
    IFormulaNode getFormulaNode();

}
