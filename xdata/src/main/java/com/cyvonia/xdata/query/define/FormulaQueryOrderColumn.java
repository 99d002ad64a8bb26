/*
 * Formula column with a sort direction and no title. The three-argument constructor sorts
 * ascending, and the four-argument one takes the direction from the caller.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IQueryOrderColumn;

public class FormulaQueryOrderColumn extends FormulaQueryColumn implements IQueryOrderColumn {
	private boolean asc;
	
	public FormulaQueryOrderColumn(String name, int formulaKind, String formula) {
		super(name,null,formulaKind,formula);
		asc = true;
	}

	public FormulaQueryOrderColumn(String name,int formulaKind,String formula,boolean asc){
		super(name,null,formulaKind,formula);
		this.asc = asc;
	}
	
	public boolean isAsc(){
		return this.asc;
	}
}
