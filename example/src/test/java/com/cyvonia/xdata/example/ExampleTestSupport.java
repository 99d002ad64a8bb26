/*
 * Gives each test its own provider, built by Example.createProvider, registers it as the domain
 * named test, and creates the compile context, query context and executor the way Example.main
 * does. One monitor collects the problems. The helpers fetch a table, make a statement with both
 * order keys, and turn a result into rows of text.
 */
package com.cyvonia.xdata.example;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.SimpleQueryMonitor;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.ArrayList;
import java.util.List;

/** A fresh domain over the example's tables, as the example joins the library. */
class ExampleTestSupport {

	/**
	 * A new provider for each instance, so values one test writes into the rows do not reach
	 * another.
	 */
	final MemoryProvider provider = Example.createProvider();
	final SimpleQueryMonitor monitor = new SimpleQueryMonitor(null, null, null);
	final ICompileContext<Object> compileContext;
	final IQueryContext<Object> context;
	final IQueryExecutor<Object> executor;

	ExampleTestSupport() {
		MemoryDomain.register("test", provider);
		compileContext = QueryUtil.createCompileContext("test", Object.class, null, monitor);
		context = QueryUtil.createQueryContext("test", Object.class, compileContext, monitor);
		executor = context.getQueryExecutor(monitor);
	}

	MemoryTable table(String name) {
		return (MemoryTable) provider.findTableByCondition(name, null, null, monitor);
	}

	/** A statement keyed by customer and period. */
	IQueryStatement statement(String name) {
		IQueryStatement statement = compileContext.newQueryStatement(name, name);
		statement.addKey("CustomerID", XData.DATA_TYPE_INTEGER, null);
		statement.addKey("DATATIME", XData.DATA_TYPE_STRING, null);
		return statement;
	}

	/** Every row of the result, each as the text of its first fields ("null" for a null value). */
	static List<List<String>> rows(IQueryResult result, int fields, SimpleQueryMonitor monitor) throws ProblemException {
		List<List<String>> rows = new ArrayList<List<String>>();
		// Walks from first, so rows already passed with next are read again; with fields set to 2,
		// only the first two fields go in.
		for (boolean found = result.first(monitor); found; found = result.next(monitor)) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < fields; i++) {
				row.add(String.valueOf(result.getField(i).getValue(monitor).getValue()));
			}
			rows.add(row);
		}
		return rows;
	}
}
