// Stand-in for the outside formula engine com.cyvonia.expression: an absent part, such as a missing ELSE; it has no token.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.translate.Translator;

public class VoidNode extends StaticDataNode {

	public static final VoidNode VOID = new VoidNode();

	private VoidNode() {
		super(null, VoidData.VOID);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) {
	}
}
