// Stand-in for the outside formula engine com.cyvonia.expression: one parsed statement; its main node is its only child.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

public class Expression extends Node {

	private final Node mainNode;

	public Expression(Token token, Node mainNode) {
		super(token);
		this.mainNode = mainNode;
	}

	public Node getMainNode() {
		return mainNode;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return mainNode.computeResult(context);
	}

	@Override
	public int getResultType() {
		return mainNode.getResultType();
	}

	@Override
	public int getChildCount() {
		return 1;
	}

	@Override
	public Node getChild(int index) {
		return index == 0 ? mainNode : super.getChild(index);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			mainNode.build(buffer, translator);
		}
	}
}
