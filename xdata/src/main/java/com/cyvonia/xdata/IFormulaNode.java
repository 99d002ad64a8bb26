/*
 * Declares a named formula node that is at once a query unit, an expression, a computable and an
 * assignable relying target. It keeps the IFormulaSource it came from and the IQueryBlock it
 * belongs to, and computes an IDataValue against a data context.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.problem.ProblemException;

public interface IFormulaNode extends IQueryUnit, IExpression, IContainerVisiable, INamable, IComputable, IAssignable, IRelyingTarget, IAdaptable{

	String getTitle();
	
	String getDataID();

	IFormulaSource getSource();
	
	IQueryBlock getBelone();
	
	void setBelone(IQueryBlock block);
	
	int getAccessKind();

	int getResultType();

	boolean isAssignable();

	boolean isAssignTarget();
	
	/**
	 * Appends the node's expression text to a builder the caller owns, so several nodes can write
	 * into one buffer.
	 */
	void buildExpression(StringBuilder builder);

	<TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException;
}
