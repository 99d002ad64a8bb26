// Stand-in for the outside formula engine com.cyvonia.expression: a comment (no comment syntax here, so never made).
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.token.Token;

public abstract class CommentNode extends Node {

	protected CommentNode(Token token) {
		super(token);
	}
}
