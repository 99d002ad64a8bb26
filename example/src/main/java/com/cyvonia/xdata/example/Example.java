/*
 * Builds a provider over two memory tables, registers it under one domain name, and creates the
 * compile context, query context and executor for that name, so registration has to come first. It
 * runs a query over the 2024 orders and prints its rows. It then runs a calculate and a check for
 * the same period, has updateAll write their results into the table, and prints the table rows
 * directly. Last it prints a customer with its orders from a floating region, then the errors that
 * the one shared monitor gathered.
 */
package com.cyvonia.xdata.example;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.ISingleAdvancedRequest;
import com.cyvonia.xdata.ISingleQueryRequest;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.SimpleQueryMonitor;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * Registers a domain over two small tables, runs a statement and prints its rows, writes a calculated
 * column back into the orders with a check beside it, and prints the orders, a customer with its
 * orders from a floating region, and the errors the monitor collected.
 */
public class Example {

	/**
	 * The name used both for the factories registered in MemoryDomain and for the contexts created
	 * through QueryUtil; the two must agree.
	 */
	public static final String DOMAIN = "example";

	/** A customers table and an orders table keyed by customer and period. */
	public static MemoryProvider createProvider() {
		MemoryProvider provider = new MemoryProvider();
		MemoryTable customers = provider.addTable(new MemoryTable("Customers", "客户"));
		customers.addColumn("CustomerID", XData.DATA_TYPE_INTEGER, "编号", true);
		customers.addColumn("Name", XData.DATA_TYPE_STRING, "名称", false);
		customers.addRow(1, "Ann");
		customers.addRow(2, "Bob");
		MemoryTable orders = provider.addTable(new MemoryTable("Orders", "订单"));
		orders.addColumn("CustomerID", XData.DATA_TYPE_INTEGER, "客户编号", true);
		orders.addColumn("DATATIME", XData.DATA_TYPE_STRING, "时期", true);
		orders.addColumn("Price", XData.DATA_TYPE_FLOAT, "单价", false);
		orders.addColumn("Qty", XData.DATA_TYPE_INTEGER, "数量", false);
		orders.addColumn("Total", XData.DATA_TYPE_FLOAT, "金额", false);
		// Values go in column order; Total starts null and is filled only by a calculate, e.g.
		// 10.0 * 3 = 30.0 for customer 1 in 2024.
		orders.addRow(1, "2023", 9.5, 2, null);
		orders.addRow(1, "2024", 10.0, 3, null);
		orders.addRow(2, "2024", 4.0, 0, null);
		return provider;
	}

	public static void main(String[] args) throws ProblemException {
		MemoryProvider provider = createProvider();
		MemoryDomain.register(DOMAIN, provider);
		SimpleQueryMonitor monitor = new SimpleQueryMonitor(null, null, null);
		ICompileContext<Object> compileContext = QueryUtil.createCompileContext(DOMAIN, Object.class, null, monitor);
		IQueryContext<Object> context = QueryUtil.createQueryContext(DOMAIN, Object.class, compileContext, monitor);
		IQueryExecutor<Object> executor = context.getQueryExecutor(monitor);

		IQueryStatement statement = compileContext.newQueryStatement("orders", "订单");
		statement.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		statement.addKey("DATATIME", XData.DATA_TYPE_STRING, null);
		statement.addArgument("rate", XData.DATA_TYPE_FLOAT, 0.1);
		statement.addColumn("Price", "Orders.Price");
		statement.addColumn("Qty", "Orders.Qty");
		statement.addColumn("Rate", "rate");
		// For customer 1 in 2024 this gives 10.0 * 3 * (1 - 0.1) = 27.0; for customer 2, with Qty
		// 0, it gives 0.0.
		statement.addColumn("Amount", "Orders.Price * Orders.Qty * (1 - rate)");

		ISingleQueryRequest request = context.newQueryRequest(statement);
		// Only the period is fixed and the customer key stays open, so each customer with a 2024
		// order gives a row.
		request.assignKeyValue(context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, "2024"));
		executor.execute(request, context, monitor);

		IQueryResult result = request.getResult();
		System.out.println("CustomerID\tPrice\tQty\tRate\tAmount");
		while (result.next(monitor)) {
			StringBuilder line = new StringBuilder(result.getField(statement.getKey("CustomerID")).getString());
			for (int i = 0; i < result.getFieldCount(); i++) {
				line.append('\t').append(result.getField(i).getString());
			}
			System.out.println(line);
		}

		// A calculate writes each row's Total back into the table; a check reports the rows whose Qty
		// is not positive.
		IQueryStatement updater = compileContext.newQueryStatement("update", "更新订单");
		updater.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		updater.addKey("DATATIME", XData.DATA_TYPE_STRING, null);
		updater.addColumn("Total", "Orders.Total = Orders.Price * Orders.Qty", XData.FORMULA_KIND_CALCULATE, true);
		updater.addColumn("QtyCheck", "Orders.Qty > 0", XData.FORMULA_KIND_CHECK, true);
		ISingleQueryRequest update = context.newQueryRequest(updater);
		update.assignKeyValue(context.getDataFactory().getValue("DATATIME", XData.DATA_TYPE_STRING, "2024"));
		// The request is executed first so that updateAll has a result to work through; only 2024
		// rows are in it, so the 2023 row is not written here.
		executor.execute(update, context, monitor);
		QueryUtil.updateAll(update, executor, context, monitor);
		System.out.println("Orders: CustomerID\tDATATIME\tPrice\tQty\tTotal");
		// The rows are read from the table itself, not through a query, so the printed Totals are
		// the values the calculate wrote.
		for (Object[] row : ((MemoryTable) provider.findTableByCondition("Orders", null, null, monitor)).getRows()) {
			StringBuilder line = new StringBuilder(String.valueOf(row[0]));
			for (int i = 1; i < row.length; i++) {
				line.append('\t').append(row[i]);
			}
			System.out.println(line);
		}
		printRegion(context, compileContext.newQueryStatement("customer", "客户"), monitor);
		for (IProblem problem : monitor.getProblems()) {
			if (problem.isError()) {
				System.out.println("problem: " + problem);
			}
		}
	}

	/** Prints a customer and, from a floating region over the orders, the customer's orders. */
	private static void printRegion(IQueryContext<Object> context, IQueryStatement statement, SimpleQueryMonitor monitor)
			throws ProblemException {
		// The cast holds because MemoryDomain's compile context is an AdvancedCompileContext,
		// whose statements can hold regions.
		IAdvancedStatement customer = (IAdvancedStatement) statement;
		customer.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		IQueryRegion orders = customer.addRegion("orders",
				context.getDataDefineProvider().findTableByCondition("Orders", null, null, monitor), 0);
		orders.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		orders.addKey("DATATIME", XData.DATA_TYPE_STRING, null);
		customer.addColumn("Name", "Customers.Name");
		// Orders is the region's primary table, so MemoryNodeProvider places these two references
		// in the region; Name stays in the statement's own result.
		customer.addColumn("Period", "Orders.DATATIME");
		customer.addColumn("Amount", "Orders.Price * Orders.Qty");

		ISingleAdvancedRequest request = (ISingleAdvancedRequest) context.newQueryRequest(customer);
		request.assignKeyValue(context.getDataFactory().getValue("CustomerID", XData.DATA_TYPE_INTEGER, 1));
		// The advanced executor is asked for by type, since only its network keeps an execute
		// region for each floating region.
		context.getQueryExecutor(MemoryExecutor.ADVANCED, monitor).execute(request, context, monitor);

		IQueryResult result = request.getResult();
		IQueryResult region = request.getRegionResult(0);
		// For customer 1 this prints the customer line, then the 2023 order with 9.5 * 2 = 19.0
		// and the 2024 order with 10.0 * 3 = 30.0; the region is walked again from its first row
		// for each customer row.
		for (boolean found = result.first(monitor); found; found = result.next(monitor)) {
			System.out.println("Customer " + result.getField(0).getString() + ", orders (Period, Amount):");
			for (boolean more = region.first(monitor); more; more = region.next(monitor)) {
				System.out.println("\t" + region.getField(0).getString() + "\t" + region.getField(1).getString());
			}
		}
	}
}
