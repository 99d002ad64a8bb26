/*
 * Expression base whose values are never constant or static and which has no children, so accept
 * returns without calling the visitor.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IExpression;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;

public abstract class AbstractValueExpression implements IExpression {

	@Override
	public boolean isConstant() {
		return false;
	}

	@Override
	public boolean isStatic() {
		return false;
	}

	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
		return;
	}
	
}
