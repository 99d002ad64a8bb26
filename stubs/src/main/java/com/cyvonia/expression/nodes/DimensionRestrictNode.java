// Stand-in for the outside formula engine com.cyvonia.expression: a dimension or mark name in the qualifier list of a reference.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;

import java.util.List;

public class DimensionRestrictNode extends Node {

	private final DynamicDataNode owner;
	private final String dimension;

	public DimensionRestrictNode(Token token, DynamicDataNode owner, String dimension) {
		super(token);
		this.owner = owner;
		this.dimension = dimension;
	}

	public String getDimension() {
		return dimension;
	}

	@Override
	public AbstractData computeResult(DataContext context) throws ExpressionException {
		return owner.getDimensionValue(context, dimension);
	}

	@Override
	public int getResultType() {
		return owner.getDimensionType(dimension);
	}

	@Override
	public boolean hasRowValue() {
		return true;
	}

	@Override
	public boolean hasDynamicDataNode() {
		return true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void listDimensionRestrictNodes(List list) {
		list.add(this);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			buffer.append(dimension);
		}
	}
}
