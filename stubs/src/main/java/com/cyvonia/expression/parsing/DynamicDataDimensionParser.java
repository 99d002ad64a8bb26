// Stand-in for the outside formula engine com.cyvonia.expression: makes accepted names dimensions of the owner node.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.nodes.DimensionRestrictNode;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.token.Token;

public abstract class DynamicDataDimensionParser extends LocalParser {

	private final DynamicDataNode ownerNode;

	public DynamicDataDimensionParser(DynamicDataNode ownerNode) {
		this.ownerNode = ownerNode;
	}

	@Override
	protected Node createNode(Token token, String current) {
		return new DimensionRestrictNode(token, ownerNode, current);
	}
}
