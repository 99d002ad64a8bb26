// Stand-in for the outside formula engine com.cyvonia.expression: a call of a registered function.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

public class FunctionNode extends Node {

	private final Function function;
	private final NodeList parameters;
	private Node replacement;

	public FunctionNode(Token token, Function function, NodeList parameters) {
		super(token);
		this.function = function;
		this.parameters = parameters;
	}

	public Function getFunction() {
		return function;
	}

	public NodeList getParameters() {
		return parameters;
	}

	/** After this the call evaluates as the replacement (a macro expansion). */
	public void setReplacement(Node replacement) {
		this.replacement = replacement;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return replacement != null ? replacement.computeResult(context) : function.callFunction(context, parameters);
	}

	@Override
	public int getResultType() {
		return function.judgeResultType(parameters);
	}

	@Override
	public boolean hasRowValue() {
		return replacement != null ? replacement.hasRowValue() : function.isDynamicResult() || super.hasRowValue();
	}

	@Override
	public boolean hasDynamicDataNode() {
		return replacement != null ? replacement.hasDynamicDataNode() : function.isDynamicResult() || super.hasDynamicDataNode();
	}

	@Override
	public int getChildCount() {
		return parameters.size();
	}

	@Override
	public Node getChild(int index) {
		return parameters.get(index);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			buffer.append(function.getName()).append('(');
			for (int i = 0; i < parameters.size(); i++) {
				buffer.append(i == 0 ? "" : ", ");
				parameters.get(i).build(buffer, translator);
			}
			buffer.append(')');
		}
	}
}
