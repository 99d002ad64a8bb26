// Stand-in for the outside formula engine com.cyvonia.expression: a function that formulas call as NAME(args).
package com.cyvonia.expression.functions;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.NodeList;

public abstract class Function {

	private final String name;
	private final String title;
	private final String group;
	private String description;
	private int parameterCount;

	protected Function(String name, String title, String group) {
		this.name = name;
		this.title = title;
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getGroup() {
		return group;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Declares the next parameter. Calls are not checked against the declared parameters, so only their number is kept. */
	protected void appendParameter(String name, String title, int type, boolean canOmit, boolean isSign, Object option) {
		parameterCount++;
	}

	public int getParameterCount() {
		return parameterCount;
	}

	public boolean isDeprecated() {
		return false;
	}

	public boolean isInfiniteParameter() {
		return false;
	}

	/** True when the result varies by data row or is not constant. */
	public boolean isDynamicResult() {
		return false;
	}

	public boolean isStateful() {
		return false;
	}

	/** The static result type (engine code) of a call with these argument nodes. */
	public abstract int judgeResultType(NodeList parameters);

	/** Evaluates a call; the arguments come unevaluated, and the result may be null. */
	public abstract AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException;
}
