// Stand-in for the outside formula engine com.cyvonia.expression: a constant.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

public class StaticDataNode extends Node {

	private final AbstractData data;

	public StaticDataNode(Token token, AbstractData data) {
		super(token);
		this.data = data;
	}

	public AbstractData getStaticData() {
		return data;
	}

	@Override
	public AbstractData computeResult(DataContext context) {
		return data;
	}

	@Override
	public int getResultType() {
		return data.dataType;
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			Object value = data.getAsObject();
			if (data.isNull) {
				buffer.append("NULL");
			} else if (value instanceof String) {
				buffer.append('"').append(value).append('"');
			} else if (value instanceof Boolean) {
				buffer.append((Boolean) value ? "TRUE" : "FALSE");
			} else {
				buffer.append(value);
			}
		}
	}
}
