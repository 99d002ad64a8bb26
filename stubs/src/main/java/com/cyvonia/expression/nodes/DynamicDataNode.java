// Stand-in for the outside formula engine com.cyvonia.expression: a reference to outside data, made by a DynamicDataFinder.
package com.cyvonia.expression.nodes;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.parsing.LocalParser;
import com.cyvonia.expression.parsing.ParseException;

public abstract class DynamicDataNode extends Node {

	protected DynamicDataNode() {
		super(null);
	}

	/** The value of one dimension (key) of the data this node reads. */
	public AbstractData getDimensionValue(DataContext context, String dimensionName) throws ExpressionException {
		throw new ExpressionException(token, "No dimension " + dimensionName);
	}

	/** The type of a dimension; 0 for an unknown one. */
	public int getDimensionType(String dimensionName) {
		return 0;
	}

	/** Takes the qualifier list written after the reference, removing what it uses. */
	public void applySpecification(NodeList specifications) throws ExpressionException {
		if (!specifications.isEmpty()) {
			throw new ParseException(specifications.get(0).getToken(), "No qualifier is allowed here");
		}
	}

	public void applyMutation(MutationNode mutation) throws ExpressionException {
		throw new ParseException(mutation.getToken(), "No mutation is allowed here");
	}

	/** The parser for the items of the qualifier list, or null for the formula parser itself. */
	public LocalParser getSubstituteParser() {
		return null;
	}

	@Override
	public boolean hasRowValue() {
		return true;
	}

	@Override
	public boolean hasDynamicDataNode() {
		return true;
	}
}
