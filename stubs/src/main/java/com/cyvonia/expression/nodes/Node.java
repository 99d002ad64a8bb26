// Stand-in for the outside formula engine com.cyvonia.expression: a node of a parsed formula.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

import java.util.List;

public abstract class Node {

	/** The span of the node in the formula. */
	protected Token token;

	protected Node(Token token) {
		this.token = token;
	}

	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}

	/** Evaluates the node; context is handed down unchanged and may be null. */
	public abstract AbstractData computeResult(DataContext context) throws ExpressionException;

	/** The static type (engine code) of the result. */
	public abstract int getResultType();

	/** Whether the value varies by data row. */
	public boolean hasRowValue() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i).hasRowValue()) {
				return true;
			}
		}
		return false;
	}

	/** Whether the subtree reads dynamic data. */
	public boolean hasDynamicDataNode() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChild(i).hasDynamicDataNode()) {
				return true;
			}
		}
		return false;
	}

	/** Writes the formula text of the node, offering it to the translator first. */
	protected abstract void build(StringBuffer buffer, Translator translator) throws ExpressionException;

	public String toString(Translator translator) throws ExpressionException {
		StringBuffer buffer = new StringBuffer();
		build(buffer, translator);
		return buffer.toString();
	}

	public int getChildCount() {
		return 0;
	}

	public Node getChild(int index) {
		throw new IndexOutOfBoundsException(index);
	}

	/** Folds constant operator subtrees; returns this node when nothing changes. */
	public Node optimize(DataContext context) throws ExpressionException {
		return this;
	}

	/** Adds every DimensionRestrictNode of the subtree to list, in source order. */
	@SuppressWarnings("rawtypes")
	public void listDimensionRestrictNodes(List list) {
		for (int i = 0; i < getChildCount(); i++) {
			getChild(i).listDimensionRestrictNodes(list);
		}
	}

	public <T> T getAdaptor(Class<T> clazz) {
		return null;
	}

	/** Visits the node, then its children when enter gave a non-null result, then exits it. */
	public <R, D> R accept(NodeVisitor<R, D> visitor, R parentResult, D data) {
		R thisResult = visitor.enter(this, parentResult, data);
		if (thisResult != null) {
			for (int i = 0; i < getChildCount(); i++) {
				getChild(i).accept(visitor, thisResult, data);
			}
		}
		return visitor.exit(this, parentResult, thisResult, data);
	}
}
