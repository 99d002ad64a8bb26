// Stand-in for the outside formula engine com.cyvonia.expression: the functions of a parser, found by name in any case.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.functions.Function;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ExpressionSyntax {

	private final Map<String, Function> functions = new HashMap<>();
	/** Decimal constants are exact (CurrencyData) rather than floating point. */
	final boolean precision;

	ExpressionSyntax(boolean precision) {
		this.precision = precision;
	}

	/** Registers a function by its name; a later one of the same name replaces it. */
	public void registerFunction(Function function) {
		functions.put(function.getName().toUpperCase(Locale.ROOT), function);
	}

	Function findFunction(String name) {
		return functions.get(name.toUpperCase(Locale.ROOT));
	}
}
