// Stand-in for the outside formula engine com.cyvonia.expression: one statement of a check formula.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.token.Token;

public class CheckExpression extends Expression {

	public CheckExpression(Token token, Node mainNode) {
		super(token, mainNode);
	}
}
