// Stand-in for the outside formula engine com.cyvonia.expression: a mutation of a reference (no syntax here, so never made).
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.token.Token;

public abstract class MutationNode extends Node {

	protected MutationNode(Token token) {
		super(token);
	}

	public abstract String getMutation();
}
