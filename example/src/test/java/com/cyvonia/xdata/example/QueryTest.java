/*
 * Checks, against the example tables reached through ExampleTestSupport, how the query layer
 * compiles statements, runs single, multi and static requests, builds a query network without
 * running it, writes a value back and walks full-record results. The expected numbers come from
 * the Orders rows the assertions reveal: prices 9.5, 10.0 and 4.0 with quantities 2, 3 and 0,
 * where rows 0 and 1 belong to customer 1 and row 2 to customer 2. Row 0 falls in period 2023 and
 * the other two in 2024. Each test builds its statement, request and key values from scratch and
 * checks the monitor for errors where execution runs.
 */
package com.cyvonia.xdata.example;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.xdata.ICompileProblem;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IMultiQueryRequest;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryNetwork;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.ISingleQueryRequest;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.expression.AbstractCompiledExpression;
import com.cyvonia.xdata.extension.ExtendedQueryContext;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.extension.internal.FormulaNodeAdaptor;
import com.cyvonia.xdata.query.AbstractQueryExecutor;
import com.cyvonia.xdata.query.AdvancedCompileContext;
import com.cyvonia.xdata.query.SimpleCompileContext;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.AbstractProblem;
import org.junit.jupiter.api.Test;

import java.util.List;

class QueryTest {

	/**
	 * JUnit 5 creates one test instance per test method by default, so each test gets its own
	 * support object.
	 */
	private final ExampleTestSupport db = new ExampleTestSupport();

	@Test
	void registeredDomainCreatesContextsAndExecutor() {
		assertInstanceOf(AdvancedCompileContext.class, db.compileContext);
		assertSame(db.provider, db.compileContext.getDefineProvider());
		assertInstanceOf(ExtendedQueryContext.class, db.context);
		assertSame(db.provider, db.context.getDataDefineProvider());
		assertInstanceOf(MemoryExecutor.class, db.executor);

		// A compile context without a provider leaves the query context without one.
		assertNull(QueryUtil.createQueryContext("test", Object.class, new SimpleCompileContext<Object>("test"), db.monitor)
				.getDataDefineProvider());
		// A sub-context takes its parent's data factory.
		IDataFactory factory = new DefaultDataFactory();
		// The factory is set on the parent first, so the sub-context built next must hand back
		// this very instance.
		db.context.setDataFactory(factory);
		assertSame(factory, new ExtendedQueryContext<Object>("test", db.context).getDataFactory());
	}

	@Test
	void compilesAStatementAndReportsAnUnknownField() {
		IQueryStatement statement = db.statement("good");
		statement.addColumn("Amount", "Orders.Price * Orders.Qty");
		// compile returns false on failure and leaves the problems in the compile context, as the
		// bad statement below shows.
		assertTrue(db.executor.compile(statement, db.compileContext, db.monitor));

		// Columns on different fields differ before their fields are looked up; adaptors over one node hash alike.
		IQueryStatement direct = db.statement("direct");
		// Both columns name a field and a table directly, and they are compared before any
		// compile, so only the field names can tell them apart.
		assertFalse(direct.addColumn("Price", "Price", "Orders").getValueExpression()
				.equals(direct.addColumn("Qty", "Qty", "Orders").getValueExpression()));
		IQueryColumn qty = direct.addColumn("Formula", "Orders.Qty");
		assertTrue(db.executor.compile(direct, db.compileContext, db.monitor));
		// The casts expect a compiled formula column to hold an AbstractCompiledExpression whose
		// AST root is a formula adaptor; any other shape fails with a ClassCastException.
		IFormulaAdaptor root = (IFormulaAdaptor) ((AbstractCompiledExpression<?>) qty.getValueExpression()).getAstRoot();
		assertEquals(root.hashCode(), new FormulaNodeAdaptor<IFormulaNode>(root.getFormulaNode()).hashCode());

		IQueryStatement bad = db.statement("bad");
		bad.addColumn("Missing", "Orders.Missing + 1");
		assertFalse(db.executor.compile(bad, db.compileContext, db.monitor));
		// The first error is read from the compile context that the failed compile just filled.
		ICompileProblem problem = db.compileContext.getFirstCompileError();
		assertEquals(9, ((AbstractProblem<?>) problem).getId());
	}

	@Test
	void executesARequestAndReadsKeysFieldsArgumentsAndFormulas() throws ProblemException {
		IQueryStatement statement = db.statement("orders");
		// The argument's default 0.5 is what the Rate column gives in every row.
		statement.addArgument("rate", XData.DATA_TYPE_FLOAT, 0.5);
		statement.addColumn("Price", "Orders.Price");
		statement.addColumn("Rate", "rate");
		statement.addColumn("Amount", "Orders.Price * Orders.Qty");
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		// Keying on customer 1 leaves two orders, so next succeeds twice and fails on the third
		// call.
		request.assignKeyValue(db.context.getDataFactory().getValue("CustomerID", XData.DATA_TYPE_INTEGER, 1));
		db.executor.execute(request, db.context, db.monitor);

		IQueryResult result = request.getResult();
		assertTrue(result.next(db.monitor));
		// The key was given as int 1 but reads back as a Long.
		assertEquals(1L, result.getField(statement.getKey("CustomerID")).getObject());
		assertEquals("2023", result.getField(statement.getKey("DATATIME")).getString());
		// Amount is Price times Qty: 9.5 * 2 = 19.0 for the first order.
		assertEquals(List.of("9.5", "0.5", "19.0"), List.of(result.getField(0).getString(), result.getField(1).getString(),
				result.getField(2).getString()));
		assertTrue(result.next(db.monitor));
		// Second order: 10.0 * 3 = 30.0.
		assertEquals(30.0, result.getField(2).getDouble());
		assertFalse(result.next(db.monitor));
		assertNull(db.monitor.firstError());

		// A direct column reads only the rows of its key values.
		IQueryStatement direct = db.statement("direct");
		// The array gives key values for the direct column alone; only the 2023 order matches, so
		// the result has a single row of 9.5, with no customer key set.
		direct.addColumn("Price2023", "Price", "Orders",
				new IDataValue[] { db.context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, "2023") });
		ISingleQueryRequest keyed = db.context.newQueryRequest(direct);
		db.executor.execute(keyed, db.context, db.monitor);
		assertEquals(List.of(List.of("9.5")), ExampleTestSupport.rows(keyed.getResult(), 1, db.monitor));
	}

	@Test
	void executesSeveralStatementsInOneRequest() throws ProblemException {
		// The statements of one request share its rows, so both read the orders.
		IQueryStatement quantities = db.statement("quantities");
		quantities.addColumn("Qty", "Orders.Qty");
		IQueryStatement prices = db.statement("prices");
		prices.addColumn("Double", "Orders.Price * 2");
		// Results are indexed by the statements' positions in this array: 0 is quantities, 1 is
		// prices.
		IMultiQueryRequest request = db.context.newQueryRequest(new IQueryStatement[] { quantities, prices });
		db.executor.execute(request, db.context, db.monitor);

		// No key is assigned, so all three orders come back: 9.5 * 2 = 19.0, 10.0 * 2 = 20.0 and
		// 4.0 * 2 = 8.0.
		assertEquals(List.of(List.of("19.0"), List.of("20.0"), List.of("8.0")),
				ExampleTestSupport.rows(request.getResult(1), 1, db.monitor));
		assertEquals(List.of(List.of("2"), List.of("3"), List.of("0")), ExampleTestSupport.rows(request.getResult(0), 1, db.monitor));

		// Removing a statement takes its result along.
		assertTrue(request.removeStatement(quantities));
		assertEquals(List.of("19.0"), ExampleTestSupport.rows(request.getResult(prices), 1, db.monitor).get(0));
	}

	@Test
	void computesAStaticStatementWithoutRows() throws ProblemException {
		IQueryStatement statement = db.compileContext.newQueryStatement("static", "static");
		// With the static flag the value comes from the arguments alone, so no table is read.
		statement.setFlagValue(XData.FLAG_STATIC);
		statement.addArgument("base", XData.DATA_TYPE_INTEGER, 4);
		statement.addColumn("Value", "base * 10 + 2");
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		db.executor.execute(request, db.context, db.monitor);

		IQueryResult result = request.getResult();
		assertTrue(result.isStatic());
		assertTrue(result.first(db.monitor));
		// 4 * 10 + 2 = 42, read back as a Long.
		assertEquals(42L, result.getField(0).getObject());
	}

	@Test
	void constructsTheNetworkWithoutExecuting() {
		IQueryStatement statement = db.statement("constructed");
		statement.addColumn("Price", "Orders.Price");
		statement.addColumn("Amount", "Orders.Price * Orders.Qty");
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		// constuct (spelled as the API has it) sets up the result without fetching rows, so the
		// result exists but next finds nothing.
		db.executor.constuct(request, db.context, db.monitor);

		IQueryResult result = request.getResult();
		assertNotNull(result);
		assertFalse(result.next(db.monitor));

		// A built network lets go of relyings and tasks taken away, and prepares again.
		IQueryNetwork<Object> network = ((AbstractQueryExecutor<Object>) db.executor).getInitializer().build(request, db.context, db.monitor);
		String amount = "EVALUATE(\"Orders.Price * Orders.Qty\")";
		// Tasks are named Table[Field] for fields and EVALUATE("formula") for formulas. Dropping
		// what targets Orders[Price] clears both its follows and the depends of the formula that
		// reads it.
		network.removeRelyingByTarget("Orders[Price]", db.monitor);
		assertNull(network.getFollows("Orders[Price]"));
		assertNull(network.getDepends("EVALUATE(\"Orders.Price\")"));
		// Orders[Qty] is read only by Amount in this statement, so dropping Amount's relyings
		// leaves Qty with no follows.
		network.removeRelyingBySource(amount, db.monitor);
		assertNull(network.getDepends(amount));
		assertNull(network.getFollows("Orders[Qty]"));
		// prepare has to succeed after relyings go, and again after a task is removed; removeTask
		// returns non-null for a task the network held.
		network.prepare(db.context, db.monitor);
		assertNotNull(network.removeTask("Orders[Price]", db.monitor));
		network.prepare(db.context, db.monitor);
		assertNull(db.monitor.firstError());
	}

	@Test
	void writesAValueBackThroughAResultField() throws ProblemException {
		IQueryStatement statement = db.statement("write");
		statement.addColumn("Qty", "Orders.Qty");
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		request.assignKeyValue(db.context.getDataFactory().getValue("CustomerID", XData.DATA_TYPE_INTEGER, 2));
		db.executor.execute(request, db.context, db.monitor);

		IQueryResult result = request.getResult();
		assertTrue(result.next(db.monitor));
		// setValue returns true when the write succeeds; field 0 is Qty of customer 2's order.
		assertTrue(result.getField(0).setValue(db.context.getDataFactory().getValue("Qty", XData.DATA_TYPE_INTEGER, 7),
				db.monitor));
		// The write lands in the table itself: row 2, array index 3, which holds Qty, now reads 7.
		assertEquals(7L, db.table("Orders").getRows().get(2)[3]);
	}

	@Test
	void fullRecordResultGoesOnWhileAnyPeriodHasRows() throws ProblemException {
		// 2024 holds two orders and 2023 one, so the earlier period runs out first.
		IQueryStatement statement = db.statement("full");
		// Orders.Qty["-1"] reads the period before the current one. With the full flag the result
		// goes on while either period has rows, and a missing value shows as "null".
		statement.setFlagValue(XData.FLAG_FULL);
		statement.addColumn("Qty", "Orders.Qty");
		statement.addColumn("Before", "Orders.Qty[\"-1\"]");
		ISingleQueryRequest request = db.context.newQueryRequest(statement);
		request.assignKeyValue(db.context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, "2024"));
		db.executor.execute(request, db.context, db.monitor);
		// Customer 1 has Qty 3 in 2024 and 2 in 2023. Customer 2 has 0 in 2024 and no 2023 order.
		assertEquals(List.of(List.of("3", "2"), List.of("0", "null")), ExampleTestSupport.rows(request.getResult(), 2, db.monitor));

		// The 2024 period stays assigned alongside the new customer key, so only customer 2's 2024
		// row is left.
		request.assignKeyValue(db.context.getDataFactory().getValue("CustomerID", XData.DATA_TYPE_INTEGER, 2));
		db.executor.execute(request, db.context, db.monitor);
		assertEquals(List.of(List.of("0", "null")), ExampleTestSupport.rows(request.getResult(), 2, db.monitor));
		assertNull(db.monitor.firstError());
	}
}
