/*
 * Query column that wraps an expression supplied by the caller. The expression must be non-null,
 * since the column's type and adaptor are both derived from it.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IExpression;

public class NormalQueryColumn extends AbstractQueryColumn<IExpression>{

	public NormalQueryColumn(String name, String title,
			IExpression expression) {
		super(name, title);
		if(expression == null) throw new NullPointerException("查询列的表达式不能为null");
		this.valueExpression = expression;
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(java.lang.Class<TAdaptor> type) {
		// Returns the expression when the requested type is its runtime class or a supertype of
		// it. For example, requesting IExpression always succeeds.
		if(type.isAssignableFrom(this.valueExpression.getClass())){
			return type.cast(this.valueExpression);
		}
		return null;
	}
}
