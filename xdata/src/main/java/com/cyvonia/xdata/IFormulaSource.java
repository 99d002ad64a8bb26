/*
 * Holds one formula's text, kind and group name, together with the IQueryBlock it belongs to. Its
 * parseFormula takes an IFormulaParser and reports success as a boolean, while
 * getFormulaExpression exposes an IExpression.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IFormulaSource extends IRelyingSource, ISegment<IFormulaSource>{

	int getFormulaKind();

	<TContextData> boolean isNeedCompile(ICompileContext<TContextData> c);

	IQueryBlock getBelone();
	
	void setBelone(IQueryBlock block);
	
	String getGroupName();

	String getFormula();
	
	<TContextData> boolean parseFormula(IFormulaParser<TContextData> parser, ICompileContext<TContextData> c, IMessageMonitor m);

	IExpression getFormulaExpression();
	
}
