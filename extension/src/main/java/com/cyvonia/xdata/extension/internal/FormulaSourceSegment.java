/*
 * Represents a piece of a larger formula source. It keeps a head IFormulaSource and answers
 * formula text and relying key from its own fields when they are set, falling back to the head
 * otherwise. It is never compiled or parsed itself; its compiled expression has to be supplied
 * through setFormulaExpresion.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xlib.IMessageMonitor;

/**
 * 公式片段段
 *
 */
public class FormulaSourceSegment implements IFormulaSource{
	private IFormulaSource head;
	private CompiledExpression expresion;
	private String formula;
	private IQueryBlock belone;
	private int formulaKind;
	private Object relyingKey;
	
	/**
	 * 初始化
	 * @param head 公式解析套件
	 */
	public FormulaSourceSegment(IFormulaSource head) {
		this.head = head;
		// The kind is copied once here, so later changes to the head's kind are not seen;
		// setFormulaKind replaces it. The head must be non-null because it is dereferenced at
		// once.
		this.formulaKind = head.getFormulaKind();
	}

	@Override
	public IFormulaSource getHead() {
		return head;
	}

	@Override
	public Object getRelyingKey() {
		return relyingKey != null ? relyingKey : head.getRelyingKey();
	}

	public void setRelyingKey(Object relyingKey) {
		this.relyingKey = relyingKey;
	}
	
	@Override
	public int getFormulaKind() {
		return formulaKind;
	}

	public void setFormulaKind(int formulaKind) {
		this.formulaKind = formulaKind;
	}

	public <TContextData> boolean isNeedCompile(
			ICompileContext<TContextData> context) {
		return false;
	}

	@Override
	public IQueryBlock getBelone() {
		return belone;
	}

	@Override
	public void setBelone(IQueryBlock block) {
		belone = block;
	}

	@Override
	public String getGroupName() {
		// The group name always comes from the head, unlike formula and relying key, which can be
		// overridden.
		return this.head.getGroupName();
	}

	@Override
	public String getFormula() {
		return formula != null ? formula : this.head.getFormula();
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
	
	public <TContextData> boolean parseFormula(
			IFormulaParser<TContextData> parser,
			ICompileContext<TContextData> context,
			IMessageMonitor monitor) {
		throw new UnsupportedOperationException("Formula source segment cannot be parse. ");
	}

	public IExpression getFormulaExpression() {
		return expresion;
	}
	
	public void setFormulaExpresion(CompiledExpression expresion) {
		this.expresion = expresion;
	}

}
