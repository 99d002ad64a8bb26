// Stand-in for the outside formula engine com.cyvonia.expression: the tokens of a formula, ending with an empty one.
package com.cyvonia.expression.token;

import java.util.ArrayList;

public class TokenList extends ArrayList<Token> {

	private static final long serialVersionUID = 1L;
}
