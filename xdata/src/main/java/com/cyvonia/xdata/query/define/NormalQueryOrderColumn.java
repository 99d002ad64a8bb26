/*
 * Normal query column with a fixed sort direction set at construction and no title.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IQueryOrderColumn;

public class NormalQueryOrderColumn extends NormalQueryColumn implements IQueryOrderColumn {
	private boolean asc;

	public NormalQueryOrderColumn(String name,IExpression expression,boolean asc){
		super(name,null,expression);
		this.asc = asc;
	}
	
	@Override
	public boolean isAsc(){
		return this.asc;
	}
}
