// Stand-in for the outside formula engine com.cyvonia.expression: IF … THEN … ELSE …; an absent branch is VoidNode.VOID.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

public class IfThenElseNode extends Node {

	private final Node ifNode;
	private final Node thenNode;
	private final Node elseNode;

	public IfThenElseNode(Token token, Node ifNode, Node thenNode, Node elseNode) {
		super(token);
		this.ifNode = ifNode;
		this.thenNode = thenNode;
		this.elseNode = elseNode;
	}

	public Node getIfNode() {
		return ifNode;
	}

	public Node getThenNode() {
		return thenNode;
	}

	public Node getElseNode() {
		return elseNode;
	}

	/** The THEN value when the condition is a true boolean, otherwise the ELSE value. */
	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		AbstractData condition = ifNode.computeResult(context);
		boolean yes = condition != null && condition.dataType == DataType.BOOLEAN && condition.getAsBool();
		return (yes ? thenNode : elseNode).computeResult(context);
	}

	@Override
	public int getResultType() {
		int type = thenNode.getResultType();
		return type == elseNode.getResultType() ? type : DataType.AUTO;
	}

	@Override
	public int getChildCount() {
		return 3;
	}

	@Override
	public Node getChild(int index) {
		return index == 0 ? ifNode : index == 1 ? thenNode : index == 2 ? elseNode : super.getChild(index);
	}

	@Override
	public Node optimize(DataContext context) throws ExpressionException {
		Node node0 = ifNode.optimize(context);
		Node node1 = thenNode.optimize(context);
		Node node2 = elseNode.optimize(context);
		return node0 == ifNode && node1 == thenNode && node2 == elseNode ? this : new IfThenElseNode(token, node0, node1, node2);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			buffer.append("IF ");
			ifNode.build(buffer, translator);
			if (thenNode != VoidNode.VOID) {
				buffer.append(" THEN ");
				thenNode.build(buffer, translator);
			}
			if (elseNode != VoidNode.VOID) {
				buffer.append(" ELSE ");
				elseNode.build(buffer, translator);
			}
		}
	}
}
