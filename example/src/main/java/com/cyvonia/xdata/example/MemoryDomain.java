/*
 * Registers, under one domain name, the three factories from which the compile context, the query
 * context and the executors are created; it has to run before any of them is created for that
 * name. Every compile context reads its tables from the given provider and builds field references
 * with a MemoryNodeProvider. The executor type decides whether the executor handles floating
 * regions.
 */
package com.cyvonia.xdata.example;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompileContextFactory;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryContextFactory;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryExecutorFactory;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.ExtendedQueryContext;
import com.cyvonia.xdata.query.AdvancedCompileContext;
import com.cyvonia.xlib.IMessageMonitor;

/**
 * Registers a domain whose data are the memory tables of a provider.
 */
public final class MemoryDomain {

	private MemoryDomain() {
	}

	@SuppressWarnings("unchecked")
	public static void register(final String domain, final MemoryProvider provider) {
		XData.registerCompileContextFactory(domain, new ICompileContextFactory() {
			@Override
			public <TContextData> ICompileContext<TContextData> create(Class<TContextData> clazz, IMessageMonitor monitor) {
				// An AdvancedCompileContext, whose statements can be cast to IAdvancedStatement
				// and hold regions; clazz is not used, so the cast to the asked type is unchecked.
				AdvancedCompileContext<Object> context = new AdvancedCompileContext<Object>(domain);
				context.setDefineProvider(provider);
				context.setFormulaNodeProvider(new MemoryNodeProvider());
				return (ICompileContext<TContextData>) context;
			}
		});
		XData.registerQueryContextFactory(domain, new IQueryContextFactory() {
			@Override
			public <TContextData> IQueryContext<TContextData> create(Class<TContextData> clazz, IMessageMonitor monitor) {
				return new ExtendedQueryContext<TContextData>(domain);
			}
		});
		XData.registerQueryExecutorFactory(domain, new IQueryExecutorFactory() {
			@Override
			public <TContextData> IQueryExecutor<TContextData> createExecutor(Class<TContextData> clazz, int type,
					IMessageMonitor monitor) {
				return (IQueryExecutor<TContextData>) new MemoryExecutor(type == MemoryExecutor.ADVANCED);
			}
		});
	}
}
