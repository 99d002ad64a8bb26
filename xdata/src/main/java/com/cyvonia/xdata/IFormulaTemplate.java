/*
 * A formula source that yields an IExpression array, the same array type that
 * IFormulaParser.parseTemplate returns.
 */
package com.cyvonia.xdata;

public interface IFormulaTemplate extends IFormulaSource{

	IExpression[] getFormulaExpressions();

}
