/*
 * Query column whose value is a DirectValueExpression that reads a named property of a named
 * entity within the given query block. The second constructor also passes key values to that
 * expression. The first constructor requires both names to be non-null.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.expression.DirectValueExpression;

public class DirectQueryColumn extends AbstractQueryColumn<DirectValueExpression> {

	public DirectQueryColumn(IQueryBlock queryContext, String fieldName, String title, String propertyName, String entityName) {
		super(fieldName,title);
		if(propertyName == null) throw new NullPointerException("查询列的属性名称不能为null");
		if(entityName == null) throw new NullPointerException("查询列的实体名称不能为null");
		this.valueExpression = new DirectValueExpression(queryContext,propertyName,entityName);
	}
	
	public DirectQueryColumn(IQueryBlock queryContext,String fieldName,String title,String propertyName,String entityName,IDataValue[] keyValues){
		super(fieldName,title);
		this.valueExpression = new DirectValueExpression(queryContext,propertyName,entityName,keyValues);
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(java.lang.Class<TAdaptor> type) {
		return null;
	}
}
