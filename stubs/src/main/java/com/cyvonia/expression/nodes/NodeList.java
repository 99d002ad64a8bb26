// Stand-in for the outside formula engine com.cyvonia.expression: a mutable list of nodes.
package com.cyvonia.expression.nodes;

import java.util.ArrayList;

public class NodeList extends ArrayList<Node> {

	private static final long serialVersionUID = 1L;
}
