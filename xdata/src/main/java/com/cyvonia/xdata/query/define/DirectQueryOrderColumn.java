/*
 * A DirectQueryColumn that also carries a sort direction. The direction is ascending unless setAsc
 * changes it, and both constructors simply pass their arguments to the matching DirectQueryColumn
 * constructor.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryOrderColumn;

public class DirectQueryOrderColumn extends DirectQueryColumn implements IQueryOrderColumn {
	private boolean asc = true;
	
	public DirectQueryOrderColumn(IQueryBlock queryContext,String fieldName, String title,String propertyName, String dsName) {
		super(queryContext,fieldName, title, propertyName,dsName);
	}

	public DirectQueryOrderColumn(IQueryBlock queryContext,String fieldName,String title,String propertyName,String entityName,IDataValue[] keyValues){
		super(queryContext,fieldName,title,propertyName,entityName,keyValues);
	}
	
	public void setAsc(boolean asc){
		this.asc = asc;
	}
	
	public boolean isAsc(){
		return this.asc;
	}
}
