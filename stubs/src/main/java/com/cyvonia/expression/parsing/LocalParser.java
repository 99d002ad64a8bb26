// Stand-in for the outside formula engine com.cyvonia.expression: a parser for the items of a reference's qualifier list.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.token.TokenList;

public abstract class LocalParser {

	/**
	 * Whether the bare name current becomes a node of this parser.
	 * @param parsingToken the tokens of the formula
	 * @param previousNode the item before in the qualifier list, or null
	 */
	protected abstract boolean accept(TokenList parsingToken, String current, Node previousNode);

	/** The node of an accepted name. */
	protected abstract Node createNode(Token token, String current);
}
