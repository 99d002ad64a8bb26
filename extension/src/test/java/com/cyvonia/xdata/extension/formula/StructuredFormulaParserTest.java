/*
 * Drives StructuredFormulaParser directly: compile opens a compile block on a new statement and
 * parses a formula of the given kind. compute then evaluates the result in an empty query context,
 * so only constant formulas apply. Problems pile up in the one shared compile context instead of
 * being thrown.
 */
package com.cyvonia.xdata.extension.formula;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.xdata.expression.FormulaValueExpression;
import com.cyvonia.xdata.extension.ExtendedQueryContext;
import com.cyvonia.xdata.extension.internal.CompiledExpression;
import com.cyvonia.xdata.problem.CompileError;
import com.cyvonia.xdata.query.SimpleCompileContext;
import com.cyvonia.xdata.query.SimpleQueryMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import org.junit.jupiter.api.Test;

import java.util.List;

class StructuredFormulaParserTest {

	private final SimpleCompileContext<Object> context = new SimpleCompileContext<Object>("formula-test");
	private final SimpleQueryMonitor monitor = new SimpleQueryMonitor(null, null, null);

	private CompiledExpression compile(int kind, String formula) {
		context.beginCompileBlock(context.newQueryStatement("statement", "statement"));
		// A formula that fails to parse gives null, and its problem is recorded in the context.
		return new StructuredFormulaParser<Object>().parseFormula(kind, formula, new FormulaValueExpression(kind, formula), context, monitor);
	}

	private Object compute(int kind, String formula) throws ProblemException {
		return compile(kind, formula).realCompute(new ExtendedQueryContext<Object>("formula-test"), monitor).getValue();
	}

	@Test
	void compilesAndComputesConstantFormulasOfEachKind() throws ProblemException {
		assertEquals(9L, compute(0, "(1 + 2) * 3"));
		assertEquals(Boolean.TRUE, compute(2, "1 < 2 AND NOT 2 <> 2"));
		// The constant target can't be assigned (a warning), but the source is still what a calculation computes.
		assertEquals(3L, compute(3, "1 = 1 + 2"));
		assertEquals(Boolean.TRUE, compute(4, "2 * 3 = 6"));
		// The warning from kind 3 does not count as an error.
		assertEquals(0, context.getErrorCount());
	}

	@Test
	void badFormulasGiveCompileProblemsNotCrashes() {
		assertNull(compile(0, "(1 + 2"));
		assertNull(compile(7, "1"));
		// One problem is recorded per bad formula, in the order they were compiled.
		assertEquals(List.of(9, 21), context.getProblems().stream().map(problem -> ((CompileError) problem).getId()).toList());
	}
}
