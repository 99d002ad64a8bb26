// Stand-in for the outside formula engine com.cyvonia.expression: a hook to write a node's text.
package com.cyvonia.expression.translate;

import com.cyvonia.expression.ExpressionException;

public interface Translator {

	/** Writes the text of node into buffer and returns true, or returns false to leave it to the node. */
	boolean translate(StringBuffer buffer, Object node) throws ExpressionException;
}
