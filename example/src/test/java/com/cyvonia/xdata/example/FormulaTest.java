/*
 * Checks, through the example domain, how formulas behave: calculate columns written back to the
 * orders, checks and their failing data, statement conditions and IF branches, statistic
 * conditions, titles in descriptions, provider functions and macros, a period offset, and problems
 * in place of exceptions. Each test gets a fresh ExampleTestSupport, so the three orders rows
 * start as Example.createProvider builds them. Results are read either from the request's result
 * or straight from the table rows.
 */
package com.cyvonia.xdata.example;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.AbstractFormulaMacro;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.IFormulaTemplate;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.ISingleQueryRequest;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.expression.AbstractCompiledExpression;
import com.cyvonia.xdata.expression.CombinedExpression;
import com.cyvonia.xdata.expression.FormulaConditionExpression;
import com.cyvonia.xdata.expression.FunctionCallExpression;
import com.cyvonia.xdata.extension.ICompiledCompareExpression;
import com.cyvonia.xdata.extension.formula.FunctionParameter;
import com.cyvonia.xdata.problem.CheckError;
import com.cyvonia.xdata.query.StructuredQueryResult;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.AbstractProblem;
import com.cyvonia.xlib.problem.ProblemException;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class FormulaTest {

	private final ExampleTestSupport db = new ExampleTestSupport();

	private ISingleQueryRequest execute(IQueryStatement statement, String period) {
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		// A null period leaves DATATIME open, so all three orders rows are read.
		if (period != null) {
			request.assignKeyValue(db.context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, period));
		}
		db.executor.execute(request, db.context, db.monitor);
		return request;
	}

	/** A column of the orders table, row by row. */
	private List<Object> orders(String column) {
		MemoryTable orders = db.table("Orders");
		List<Object> values = new ArrayList<Object>();
		for (Object[] row : orders.getRows()) {
			// Values come in table row order: customer 1 in 2023, customer 1 in 2024, customer 2
			// in 2024.
			values.add(row[orders.indexOf(column)]);
		}
		return values;
	}

	/** The failing data of each CheckError the monitor collected. */
	private List<String> checkErrors() {
		List<String> data = new ArrayList<String>();
		for (IProblem problem : db.monitor.getProblems()) {
			if (problem instanceof CheckError) {
				// The data of a failing check reads like Orders.Qty=0, that is, field and value.
				data.add(((CheckError) problem).getData());
			}
		}
		return data;
	}

	private static IQueryContext<Object> rowContext(IQueryResult result) {
		// The result's context holds the current row, so an expression computed in it sees that
		// row's values.
		return ((StructuredQueryResult<Object, ?>) result).getContext();
	}

	private static IExpression[] compiled(IQueryColumn templateColumn) {
		// One compiled expression for each line of the template's formula.
		return templateColumn.getAdaptor(IFormulaTemplate.class).getFormulaExpressions();
	}

	@Test
	void calculateWritesEveryRowBack() {
		IQueryStatement statement = db.statement("calculate");
		statement.addColumn("Total", "Orders.Total = Orders.Price * Orders.Qty", XData.FORMULA_KIND_CALCULATE, true);
		// updateAll runs the calculate for every row of the result.
		QueryUtil.updateAll(execute(statement, null), db.executor, db.context, db.monitor);

		// 9.5 * 2 = 19.0, 10.0 * 3 = 30.0 and 4.0 * 0 = 0.0, in table row order.
		assertEquals(Arrays.asList(19.0, 30.0, 0.0), orders("Total"));
		assertNull(db.monitor.firstError());
	}

	@Test
	void checkReportsEachFailingRowAndReadsBothSides() throws ProblemException {
		IQueryStatement statement = db.statement("check");
		IQueryColumn check = statement.addColumn("Qty", "Orders.Qty > 0", XData.FORMULA_KIND_CHECK, true);
		IQueryResult result = execute(statement, null).getResult();
		// The compare adaptor of the check's only line gives its two sides and its operator, which
		// are read per row below.
		ICompiledCompareExpression<?> compare = ((ICompiledExpression<?>) compiled(check)[0])
				.getAdaptor(ICompiledCompareExpression.class);
		List<String> sides = new ArrayList<String>();
		while (result.next(db.monitor)) {
			// update runs the check on the current row only, so a failure is reported once per
			// failing row.
			db.executor.update(statement, result, db.context, db.monitor);
			sides.add(compare.getLeftValue(rowContext(result), db.monitor).getValue() + compare.getOperator()
					+ compare.getRightValue(rowContext(result), db.monitor).getValue());
		}

		assertEquals(List.of("2>0", "3>0", "0>0"), sides);
		// Only the third row, with Qty 0, fails.
		assertEquals(List.of("Orders.Qty=0"), checkErrors());
	}

	@Test
	void conditionAndIfBranchesHoldPerRow() throws ProblemException {
		IQueryStatement statement = db.statement("conditions");
		statement.setCondition("Orders.Qty > 0");
		statement.addColumn("Total", "IF Orders.Qty > 2 THEN Orders.Total = 1 ELSE Orders.Total = Orders.Qty",
				XData.FORMULA_KIND_CALCULATE, true);
		statement.addColumn("Price", "IF Orders.Qty > 2 THEN Orders.Price > 100 ELSE Orders.Price < 5",
				XData.FORMULA_KIND_CHECK, true);
		IQueryResult result = execute(statement, null).getResult();
		List<Boolean> conditions = new ArrayList<Boolean>();
		while (result.next(db.monitor)) {
			// The condition Qty > 0 is computed per row: Qty 2, 3 and 0 give true, true and false.
			conditions.add(statement.getConditionExpression().computeCondition(rowContext(result), db.monitor));
			db.executor.update(statement, result, db.context, db.monitor);
		}

		assertEquals(List.of(true, true, false), conditions);
		// Qty 2 takes the ELSE branch (Total = Qty = 2.0), Qty 3 takes the THEN branch (1.0), and
		// Qty 0 takes the ELSE branch (0.0).
		assertEquals(Arrays.asList(2.0, 1.0, 0.0), orders("Total"));
		// The Else branch fails for 2023 (9.5), the Then branch for customer 1 in 2024 (10.0).
		assertEquals(List.of("Orders.Price=9.5", "Orders.Price=10.0"), checkErrors());

		// A visitor meets the condition as a condition (4); a new formula needs compiling again.
		List<Integer> kinds = new ArrayList<Integer>();
		statement.accept(new IContainerVisitor<Object>() {
			public boolean interest(int kind) { return true; }
			public boolean enterChild(int kind, Object child, IContainerVisiable parent, Object data, IMessageMonitor monitor) {
				// Only the kind under which the condition expression is met is recorded.
				if (child == statement.getConditionExpression()) kinds.add(kind);
				return false;
			}
			public void exitChild(int kind, Object child, IContainerVisiable parent, Object data, IMessageMonitor monitor) { }
		}, null, db.monitor);
		assertEquals(List.of(4), kinds);
		FormulaConditionExpression condition = (FormulaConditionExpression) statement.getConditionExpression();
		condition.setFormula("Orders.Qty > 2");
		assertTrue(condition.isNeedCompile(db.compileContext));
	}

	@Test
	void statisticMarkKeepsEveryCondition() {
		IQueryStatement statement = db.statement("statistic");
		// The condition compares the key with a field of the table rather than with a constant.
		IQueryColumn restricted = statement.addColumn("Restricted", "Orders.Qty[SUM, DATATIME = Orders.Price]");
		// Two conditions in one statistic, which compile into one combined condition.
		IQueryColumn between = statement.addColumn("Between", "Orders.Qty[SUM, DATATIME > \"2020\", DATATIME < \"2030\"]");
		// Compiled only; these tests look at the compiled nodes, and no data is read.
		assertTrue(db.executor.compile(statement, db.compileContext, db.monitor));

		assertNotNull(statisticNode(restricted).getStatisticCondition());
		assertInstanceOf(CombinedExpression.class, statisticNode(between).getStatisticCondition());
	}

	private static IAccessableFormulaNode statisticNode(IQueryColumn column) {
		// The column's value expression is compiled, its AST root is the statistic reference, and
		// that node's accessable adaptor carries the statistic condition.
		return ((Node) ((AbstractCompiledExpression<?>) column.getValueExpression()).getAstRoot()).getAdaptor(IAccessableFormulaNode.class);
	}

	@Test
	void templateCompilesEveryLineAndDescribesItByTitles() {
		IQueryStatement statement = db.statement("describe");
		IQueryColumn amount = statement.addColumn("Amount", "Orders.Price * Orders.Qty");
		IQueryColumn template = statement.addColumn("Total",
				"Orders.Total = Orders.Price * 2\nIF Orders.Qty > 2 THEN Orders.Qty = 1", XData.FORMULA_KIND_CALCULATE, true);
		assertTrue(db.executor.compile(statement, db.compileContext, db.monitor));

		List<String> descriptions = new ArrayList<String>();
		descriptions.add(((ICompiledExpression<?>) amount.getValueExpression()).getDescription(db.compileContext, db.monitor));
		for (IExpression line : compiled(template)) {
			descriptions.add(((ICompiledExpression<?>) line).getDescription(db.compileContext, db.monitor));
		}
		// Field references are described by their table title, a joining word and their field
		// title, as FieldNode.buildTitle puts them together; the template gives one description
		// for each of its two lines.
		assertEquals(List.of("订单的单价 乘 订单的数量", "“订单的金额” 赋值为 “订单的单价 乘 2”",
				"如果条件“订单的数量 大于 2”成立， 那么 “订单的数量” 赋值为 “1”"), descriptions);
	}

	/** TWICE(x): x * 2. */
	static class Twice implements IFormulaFunction {
		public String getName() { return "TWICE"; }
		public String getTitle() { return "两倍"; }
		public String getGroup() { return "math"; }
		public String getDescription() { return null; }
		public boolean isInfiniteParamters() { return false; }
		public boolean isDeprecated() { return false; }
		public int getParameterCount() { return 1; }
		/**
		 * Every index gives the same float parameter x, since there is only one.
		 */
		public IParameter getParameter(int index) { return new FunctionParameter("x", XData.DATA_TYPE_FLOAT); }
		public IParameter[] getParameterList() { return new IParameter[] { getParameter(0) }; }
		public boolean isStatic() { return true; }
		public boolean isStateful() { return false; }
		public int getResultType() { return XData.DATA_TYPE_FLOAT; }
		public int getResultType(IExpression[] parameters) { return XData.DATA_TYPE_FLOAT; }
		public <T> T getAdaptor(Class<T> clazz) { return null; }

		public IDataValue call(IDataValue[] parameters, IDataContext<?> context, IMessageMonitor monitor) {
			// The parameter is read as a Number and doubled as a double, e.g. 9.5 gives 19.0.
			return context.getDataFactory().getValue("TWICE", XData.DATA_TYPE_FLOAT,
					((Number) parameters[0].getValue()).doubleValue() * 2);
		}
	}

	/** DOUBLE(x) is expanded when compiled into a call of TWICE on its parameter. */
	static class DoubleMacro extends AbstractFormulaMacro {
		public String getName() { return "DOUBLE"; }
		public String getTitle() { return "加倍"; }
		public String getDescription() { return null; }
		public int getParameterCount() { return 1; }
		public IFormulaFunction.IParameter getParameter(int index) { return new FunctionParameter("x", XData.DATA_TYPE_FLOAT); }
		public IFormulaFunction.IParameter[] getParameterList() { return new IFormulaFunction.IParameter[] { getParameter(0) }; }

		public <T> IExpression preprocess(IExpression[] parameters, IQueryStatement statement, ICompileContext<T> context,
				IMessageMonitor monitor) {
			// The macro's parameter expressions are passed on unchanged to a TWICE call.
			return new FunctionCallExpression(new Twice(), parameters);
		}
	}

	@Test
	void providerFunctionsAndMacrosWorkInFormulas() throws ProblemException {
		// Both go into the provider before the statement is compiled, so the parser, which is
		// filled from the provider, knows them.
		db.provider.putDataDefine(new Twice(), null, null, db.monitor);
		db.provider.putDataDefine(new DoubleMacro(), null, null, db.monitor);
		IQueryStatement statement = db.statement("functions");
		// Written in lower case and still found, as the expected 19.0 for price 9.5 shows.
		statement.addColumn("Twice", "twice(Orders.Price)");
		statement.addColumn("Double", "DOUBLE(Orders.Qty) + 1");

		// DOUBLE(Qty) + 1 gives 2 * 2 + 1 = 5.0, 3 * 2 + 1 = 7.0 and 0 * 2 + 1 = 1.0.
		assertEquals(List.of(List.of("19.0", "5.0"), List.of("20.0", "7.0"), List.of("8.0", "1.0")),
				ExampleTestSupport.rows(execute(statement, null).getResult(), 2, db.monitor));
	}

	@Test
	void aPeriodModifierReadsTheShiftedPeriod() throws ProblemException {
		IQueryStatement statement = db.statement("offset");
		statement.addColumn("Price", "Orders.Price");
		statement.addColumn("LastPrice", "Orders.Price[\"-1\"]");
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		request.assignKeyValue(db.context.getDataFactory().getValue("CustomerID", XData.DATA_TYPE_INTEGER, 1));
		// Both keys are fixed, so the result has the single row of customer 1 in 2024.
		request.assignKeyValue(db.context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, "2024"));
		db.executor.execute(request, db.context, db.monitor);

		// The shifted reference reads the 2023 row, whose Price is 9.5.
		assertEquals(List.of(List.of("10.0", "9.5")), ExampleTestSupport.rows(request.getResult(), 2, db.monitor));
	}

	@Test
	void harmlessMistakesGiveProblemsNotCrashes() {
		IQueryStatement empty = db.statement("empty");
		empty.addColumn("Qty", "Orders.Qty > 0", XData.FORMULA_KIND_CHECK, true);
		// No order is for 1999, so the check has no row to fail and no error is reported.
		QueryUtil.updateAll(execute(empty, "1999"), db.executor, db.context, db.monitor);
		assertNull(db.monitor.firstError());

		// Text converts to a number, so the mismatch takes a boolean field.
		db.provider.addTable(new MemoryTable("Flags", "标志")).addColumn("Done", XData.DATA_TYPE_BOOLEAN, "完成", false);
		IQueryStatement mismatch = db.statement("mismatch");
		mismatch.addColumn("Done", "Flags.Done = \"yes\"", XData.FORMULA_KIND_CALCULATE, true);
		// Assigning text to a boolean field fails at compile time, and the test pins the id of the
		// first compile error.
		assertFalse(db.executor.compile(mismatch, db.compileContext, db.monitor));
		assertEquals(40, ((AbstractProblem<?>) db.compileContext.getFirstCompileError()).getId());
	}
}
