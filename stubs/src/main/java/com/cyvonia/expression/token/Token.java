// Stand-in for the outside formula engine com.cyvonia.expression: a span of the formula text.
package com.cyvonia.expression.token;

public class Token {

	/** Marks an intentionally empty element. */
	public static final Token Empty = new Token(0, 0, "");

	/** Offset of the first character in the whole formula. */
	public int startPos;
	/** Offset after the last character. */
	public int stopPos;
	/** The text of the span. */
	public String data;

	public Token(int startPos, int stopPos, String data) {
		this.startPos = startPos;
		this.stopPos = stopPos;
		this.data = data;
	}
}
