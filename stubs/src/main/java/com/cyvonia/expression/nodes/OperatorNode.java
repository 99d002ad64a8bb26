// Stand-in for the outside formula engine com.cyvonia.expression: an operator; a prefix operator has VoidNode.VOID as operand 1.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

public class OperatorNode extends Node {

	private final Operator operator;
	private final Node operand1;
	private final Node operand2;

	public OperatorNode(Token token, Operator operator, Node operand1, Node operand2) {
		super(token);
		this.operator = operator;
		this.operand1 = operand1;
		this.operand2 = operand2;
	}

	public Operator getOperator() {
		return operator;
	}

	public Node getOperand1() {
		return operand1;
	}

	public Node getOperand2() {
		return operand2;
	}

	/** The third argument of Operator.getResult; this engine keeps no data manager. */
	public Object getDataManager() {
		return null;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		AbstractData left = operator.isAssign() ? null : operand1.computeResult(context);
		return operator.getResult(left, operand2.computeResult(context), getDataManager());
	}

	@Override
	public int getResultType() {
		return operator.getResultType(operand1.getResultType(), operand2.getResultType());
	}

	@Override
	public int getChildCount() {
		return 2;
	}

	@Override
	public Node getChild(int index) {
		return index == 0 ? operand1 : index == 1 ? operand2 : super.getChild(index);
	}

	/** Folds an operator over constants into a constant; the target of an assignment stays. */
	@Override
	public Node optimize(DataContext context) throws ExpressionException {
		Node node1 = operator.isAssign() ? operand1 : operand1.optimize(context);
		Node node2 = operand2.optimize(context);
		if (!operator.isAssign() && node1 instanceof StaticDataNode && node2 instanceof StaticDataNode) {
			return new StaticDataNode(token, operator.getResult(((StaticDataNode) node1).getStaticData(),
					((StaticDataNode) node2).getStaticData(), getDataManager()));
		}
		return node1 == operand1 && node2 == operand2 ? this : new OperatorNode(token, operator, node1, node2);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			if (operand1 == VoidNode.VOID) {
				buffer.append(operator.getSign()).append(operator == Operator.NOT ? " " : "");
			} else {
				operand1.build(buffer, translator);
				buffer.append(' ').append(operator.getSign()).append(' ');
			}
			operand2.build(buffer, translator);
		}
	}
}
