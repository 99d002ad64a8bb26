/*
 * Query column whose value comes from a formula text of a given kind, wrapped in a
 * FormulaValueExpression. The formula must be non-null.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.expression.FormulaValueExpression;

public class FormulaQueryColumn extends AbstractQueryColumn<FormulaValueExpression> {

	public FormulaQueryColumn(String name, String title, int formulaKind, String formula){
		super(name,title);
		if(formula == null) throw new NullPointerException("查询列的公式不能为null");
		this.valueExpression = new FormulaValueExpression(formulaKind,formula);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TAdaptor> TAdaptor getAdaptor(java.lang.Class<TAdaptor> type) {
		// Class equality is tested exactly, so only a request for IFormulaSource itself returns
		// the wrapper. Any subtype or supertype request gets null.
		if(IFormulaSource.class.equals(type)){
			return (TAdaptor) this.valueExpression;
		}
		return null;
	}
	
	@Override
	public IExpression getValueExpression(){
		FormulaValueExpression exp = this.getFullExpression();
		if(exp.getFormulaExpression() != null){
			return exp.getFormulaExpression();
		}
		return exp; 
	}
}
