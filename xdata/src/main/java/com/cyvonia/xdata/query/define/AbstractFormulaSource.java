/*
 * Base class for formula sources that are identified by their formula text together with a kind
 * number that each subclass supplies through getFormulaKind. The formula text also serves as the
 * name and the relying key. The belone field records the query block that owns the source. Hashing
 * and both equals overloads compare only the kind and the text. dispose clears both fields, and
 * isDisposed reports disposal by testing whether formula is null.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xlib.IDisposable;

public abstract class AbstractFormulaSource implements IFormulaSource, IDisposable{

	private String formula;
	
	private IQueryBlock belone;
	
	/**
	 * A null formula is rejected here because the name, the relying key, the hash and equality all
	 * read this text.
	 */
	public AbstractFormulaSource(String formula){
		if(formula == null) throw new IllegalArgumentException("formula");
		this.formula = formula;
	}

	@Override
	public String getFormula() {
		return formula;
	}

	public boolean isAssignable() {
		return false;
	}

	public String getName() {
		return formula;
	}

	@Override
	public IQueryBlock getBelone() {
		return belone;
	}

	@Override
	public void setBelone(IQueryBlock queryBlock) {
		this.belone = queryBlock;
	}	
	
	@Override
	public Object getRelyingKey(){
		return formula;
	}

	@Override
	public IFormulaSource getHead(){
		return this;
	}
	
	@Override
	public int hashCode(){
		// Combines the kind and the text the same way equals compares them, so equal sources
		// produce equal hashes.
		return getFormulaKind() * 31 + getFormula().hashCode();
	}

	/**
	 * This overload is chosen at compile time when the argument's static type is IComputable, and
	 * it applies the same kind-and-text test as equals(Object).
	 */
	public boolean equals(IComputable cmp) {
		if(this == cmp) return true;
		if (cmp instanceof IFormulaSource) {
			IFormulaSource exp = (IFormulaSource) cmp;
			if (exp.getFormulaKind() == this.getFormulaKind() && exp.getFormula().equals(this.formula)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		if (obj instanceof IFormulaSource) {
			IFormulaSource exp = (IFormulaSource) obj;
			if (exp.getFormulaKind() == this.getFormulaKind() && exp.getFormula().equals(this.formula)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	@Override
	public void dispose(){
		this.formula = null;
		this.belone = null;
	}

	public boolean isDisposed() {
		if(formula == null) return true;
		return false;
	}
}
