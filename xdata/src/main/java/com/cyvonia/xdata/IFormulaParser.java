/*
 * Turns formula text of an int kind into IExpression results: a single expression for an
 * IFormulaSource, or an array for an IFormulaTemplate.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;

public interface IFormulaParser<TContextData> extends IDisposable{

	/**
	 * Returns a double for a formula kind, the same int that parseFormula and parseTemplate later
	 * take.
	 */
	double match(int kind);

	IExpression parseFormula(int kind, String formula, IFormulaSource source, ICompileContext<TContextData> c, IMessageMonitor m);

	IExpression[] parseTemplate(int kind, String formula, IFormulaTemplate template, ICompileContext<TContextData> c, IMessageMonitor m);

}
