// Stand-in for the outside formula engine com.cyvonia.expression: a walk over the nodes (see Node.accept).
package com.cyvonia.expression.nodes;

/** Each typed method defaults to the general one; a plain Node subclass gets the general ones. */
public abstract class NodeVisitor<R, D> {

	public abstract R enterGenaral(Node node, R parentResult, D data);

	public abstract R exitGenaral(Node node, R parentResult, R thisResult, D data);

	public R enterBracketNode(BracketNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitBracketNode(BracketNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterCommentNode(CommentNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitCommentNode(CommentNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterDataReaderNode(DataReaderNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitDataReaderNode(DataReaderNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterDimensionRestrictNode(DimensionRestrictNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitDimensionRestrictNode(DimensionRestrictNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterDynamicDataNode(DynamicDataNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitDynamicDataNode(DynamicDataNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterExpression(Expression node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitExpression(Expression node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterFunctionNode(FunctionNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitFunctionNode(FunctionNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterIfThenElseNode(IfThenElseNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitIfThenElseNode(IfThenElseNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterOperatorNode(OperatorNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitOperatorNode(OperatorNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterStaticDataNode(StaticDataNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitStaticDataNode(StaticDataNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	public R enterVoidNode(VoidNode node, R parentResult, D data) {
		return enterGenaral(node, parentResult, data);
	}

	public R exitVoidNode(VoidNode node, R parentResult, R thisResult, D data) {
		return exitGenaral(node, parentResult, thisResult, data);
	}

	/** Calls the enter method of the most specific kind of node. */
	R enter(Node node, R parentResult, D data) {
		if (node instanceof VoidNode n) return enterVoidNode(n, parentResult, data);
		if (node instanceof StaticDataNode n) return enterStaticDataNode(n, parentResult, data);
		if (node instanceof OperatorNode n) return enterOperatorNode(n, parentResult, data);
		if (node instanceof FunctionNode n) return enterFunctionNode(n, parentResult, data);
		if (node instanceof IfThenElseNode n) return enterIfThenElseNode(n, parentResult, data);
		if (node instanceof BracketNode n) return enterBracketNode(n, parentResult, data);
		if (node instanceof DynamicDataNode n) return enterDynamicDataNode(n, parentResult, data);
		if (node instanceof DimensionRestrictNode n) return enterDimensionRestrictNode(n, parentResult, data);
		if (node instanceof Expression n) return enterExpression(n, parentResult, data);
		if (node instanceof CommentNode n) return enterCommentNode(n, parentResult, data);
		if (node instanceof DataReaderNode n) return enterDataReaderNode(n, parentResult, data);
		return enterGenaral(node, parentResult, data);
	}

	/** Calls the exit method of the most specific kind of node. */
	R exit(Node node, R parentResult, R thisResult, D data) {
		if (node instanceof VoidNode n) return exitVoidNode(n, parentResult, thisResult, data);
		if (node instanceof StaticDataNode n) return exitStaticDataNode(n, parentResult, thisResult, data);
		if (node instanceof OperatorNode n) return exitOperatorNode(n, parentResult, thisResult, data);
		if (node instanceof FunctionNode n) return exitFunctionNode(n, parentResult, thisResult, data);
		if (node instanceof IfThenElseNode n) return exitIfThenElseNode(n, parentResult, thisResult, data);
		if (node instanceof BracketNode n) return exitBracketNode(n, parentResult, thisResult, data);
		if (node instanceof DynamicDataNode n) return exitDynamicDataNode(n, parentResult, thisResult, data);
		if (node instanceof DimensionRestrictNode n) return exitDimensionRestrictNode(n, parentResult, thisResult, data);
		if (node instanceof Expression n) return exitExpression(n, parentResult, thisResult, data);
		if (node instanceof CommentNode n) return exitCommentNode(n, parentResult, thisResult, data);
		if (node instanceof DataReaderNode n) return exitDataReaderNode(n, parentResult, thisResult, data);
		return exitGenaral(node, parentResult, thisResult, data);
	}
}
