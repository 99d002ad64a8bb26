/*
 * Tests advanced statements in which a fixed customer row carries a floating region listing that
 * customer's orders, run through the ADVANCED executor taken from the shared query context. The
 * execute helper builds a new statement and request on every call but reuses db.context and the
 * executor, so a second call shows whether state from a first request carries over. Expected
 * values follow the Orders rows: 9.5 × 2 and 10.0 × 3 for customer 1.
 */
package com.cyvonia.xdata.example;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.ISingleAdvancedRequest;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.problem.ProblemException;
import org.junit.jupiter.api.Test;

import java.util.List;

class RegionTest {

	private final ExampleTestSupport db = new ExampleTestSupport();
	/**
	 * Looked up once per test instance by executor kind and reused for every execute call.
	 */
	private final IQueryExecutor<Object> executor = db.context.getQueryExecutor(MemoryExecutor.ADVANCED, db.monitor);

	/**
	 * Executes, for one customer and maybe one period, a statement with the customer and, in a
	 * floating region, the customer's orders.
	 */
	private ISingleAdvancedRequest execute(int customer, String period) {
		// The cast expects the compile context to hand out advanced statements.
		IAdvancedStatement statement = (IAdvancedStatement) db.compileContext.newQueryStatement("customer" + customer, "客户");
		statement.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		IQueryRegion orders = statement.addRegion("orders", db.table("Orders"), 0);
		// The region is keyed on customer and period, so its rows are matched to the fixed row's
		// customer and, when one is given, its period.
		orders.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		orders.addKey("DATATIME", XData.DATA_TYPE_STRING, null);
		statement.addColumn("Name", "Customers.Name");
		statement.addColumn("Price", "Orders.Price");
		statement.addColumn("Amount", "Orders.Price * Orders.Qty");
		// A calculate formula whose target, Orders.Total, is written back when the request is
		// updated.
		statement.addColumn("Total", "Orders.Total = Orders.Price * Orders.Qty", XData.FORMULA_KIND_CALCULATE, true);
		ISingleAdvancedRequest request = (ISingleAdvancedRequest) db.context.newQueryRequest(statement);
		request.assignKeyValue(db.context.getDataFactory().getValue("CustomerID", XData.DATA_TYPE_INTEGER, customer));
		// Without a period, DATATIME stays unassigned and the region reads every period of the
		// customer.
		if (period != null) {
			request.assignKeyValue(db.context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, period));
		}
		executor.execute(request, db.context, db.monitor);
		return request;
	}

	@Test
	void floatingRegionGivesItsRowsAndUpdatesThem() throws ProblemException {
		ISingleAdvancedRequest request = execute(1, null);

		// updateAll reads every row from the start, the region's rows within each row of the fixed part.
		assertTrue(QueryUtil.updateAll(request, executor, db.context, db.monitor));
		List<Object[]> rows = db.table("Orders").getRows();
		// Total is now Price × Qty in array index 4 of each of customer 1's rows: 19.0 and 30.0.
		// Customer 2's row is left untouched.
		assertEquals(List.of(19.0, 30.0), List.of(rows.get(0)[4], rows.get(1)[4]));
		assertNull(rows.get(2)[4]);
		assertEquals(List.of(List.of("Ann")), ExampleTestSupport.rows(request.getResult(), 1, db.monitor));
		assertEquals(1, request.getRegionResultCount());
		assertEquals(List.of(List.of("9.5", "19.0"), List.of("10.0", "30.0")),
				ExampleTestSupport.rows(request.getRegionResult(0), 2, db.monitor));
		assertNull(db.monitor.firstError());
	}

	@Test
	void executesAgainWithTheSameContext() throws ProblemException {
		// Nothing of the first request, its period or its region's context, is left for the second.
		execute(1, "2024");
		ISingleAdvancedRequest request = execute(1, null);

		assertEquals(List.of(List.of("9.5"), List.of("10.0")), ExampleTestSupport.rows(request.getRegionResult(0), 1, db.monitor));
		assertNull(db.monitor.firstError());
	}
}
