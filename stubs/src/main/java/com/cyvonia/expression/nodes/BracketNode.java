// Stand-in for the outside formula engine com.cyvonia.expression: an expression in round brackets.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

public class BracketNode extends Node {

	private final Node node;

	public BracketNode(Token token, Node node) {
		super(token);
		this.node = node;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return node.computeResult(context);
	}

	@Override
	public int getResultType() {
		return node.getResultType();
	}

	@Override
	public int getChildCount() {
		return 1;
	}

	@Override
	public Node getChild(int index) {
		return index == 0 ? node : super.getChild(index);
	}

	/** A bracket around a constant is a constant. */
	@Override
	public Node optimize(DataContext context) throws ExpressionException {
		Node optimized = node.optimize(context);
		if (optimized instanceof StaticDataNode) {
			return new StaticDataNode(token, ((StaticDataNode) optimized).getStaticData());
		}
		return optimized == node ? this : new BracketNode(token, optimized);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			buffer.append('(');
			node.build(buffer, translator);
			buffer.append(')');
		}
	}
}
