/*
 * Adds to FormulaSourceSegment an array of compiled expressions, which is stored and returned as
 * the same array reference without copying.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IFormulaTemplate;

/**
 * 公式段模板段
 *
 */
public class FormulaTemplateSegment extends FormulaSourceSegment implements IFormulaTemplate {

	private CompiledExpression[] formulaExpressions;
	
	/**
	 * 公式段模板段
	 * @param head 公式解析套件
	 */
	public FormulaTemplateSegment(IFormulaSource head) {
		super(head);
	}

	public IExpression[] getFormulaExpressions() {
		return formulaExpressions;
	}

	public void setFormulaExpressions(CompiledExpression[] formulaExpressions) {
		this.formulaExpressions = formulaExpressions;
	}
	
}
