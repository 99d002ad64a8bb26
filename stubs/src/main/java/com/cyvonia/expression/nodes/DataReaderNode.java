// Stand-in for the outside formula engine com.cyvonia.expression: a data reader call (no syntax here, so never made).
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.token.Token;

public abstract class DataReaderNode extends Node {

	protected DataReaderNode(Token token) {
		super(token);
	}
}
