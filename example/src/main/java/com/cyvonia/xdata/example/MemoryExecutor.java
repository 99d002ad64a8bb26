/*
 * Runs compiled statements over the memory tables by giving the library's structured executor an
 * initializer, chosen by the advanced flag. Both initializers parse formulas with their own
 * StructuredFormulaParser, which is filled from the provider when the initializer is first
 * initialized. Both turn each field access into a MemoryFieldTask that reads the table rows. The
 * advanced one also builds an AdvancedQueryNetwork, in which a task of a floating region finds
 * that region's execute region.
 */
package com.cyvonia.xdata.example;

import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.extension.ExtendedQueryNetwork;
import com.cyvonia.xdata.extension.formula.StructuredFormulaParser;
import com.cyvonia.xdata.query.AdvancedQueryInitializer;
import com.cyvonia.xdata.query.StructuredQueryExecutor;
import com.cyvonia.xdata.query.StructuredQueryInitializer;
import com.cyvonia.xdata.query.execute.AdvancedDataAccessBuilder;
import com.cyvonia.xdata.query.execute.AdvancedQueryNetwork;
import com.cyvonia.xdata.query.execute.FieldQueryTask;
import com.cyvonia.xdata.query.execute.StructuredDataAccessBuilder;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.List;

/**
 * Executes statements over the memory tables. The advanced executor also gives the floating
 * regions of a statement their rows and results.
 */
public class MemoryExecutor extends StructuredQueryExecutor<Object> {

	/** The executor type, for XData.createQueryExecutor, of the advanced executor. */
	public static final int ADVANCED = 1;

	/**
	 * Set by MemoryDomain when the executor type asked for is ADVANCED; it picks the initializer
	 * and, with it, the kind of network.
	 */
	private final boolean advanced;

	public MemoryExecutor(boolean advanced) {
		this.advanced = advanced;
	}

	@Override
	protected StructuredQueryInitializer<Object, ?> createDefaultInitializer() {
		return advanced ? new AdvancedInitializer() : new Initializer();
	}

	/** Parses formulas with a StructuredFormulaParser and reads fields through MemoryFieldTasks. */
	static class Initializer extends StructuredQueryInitializer<Object, ExtendedQueryNetwork<Object>> {

		private final StructuredFormulaParser<Object> parser = new StructuredFormulaParser<Object>();

		@Override
		public void initialize(Object contextData, IDataDefineProvider<Object> provider, IMessageMonitor monitor) {
			// Status 0 means not yet initialized; the check keeps a repeated call from
			// initializing the base or the parser a second time.
			if (getStatus() == 0) {
				super.initialize(contextData, provider, monitor);
				// The provider's functions and macros go into the parser's syntax.
				parser.initialize(contextData, provider, monitor);
			}
		}

		@Override
		protected void createFormulaParsers(List<IFormulaParser<Object>> parsers) {
			// The only parser, so every formula is parsed with the syntax that the provider's
			// functions and macros gave it.
			parsers.add(parser);
		}

		@Override
		protected ExtendedQueryNetwork<Object> createNetwork(IQueryRequest request, IQueryContext<Object> context,
				IQueryMonitor monitor) {
			// A new network for each request, carrying the initializer's performance optimizer.
			return new ExtendedQueryNetwork<Object>(context, getPerformanceOptimizer());
		}

		@Override
		protected StructuredDataAccessBuilder<Object, ExtendedQueryNetwork<Object>> createAccessBuilder(
				ExtendedQueryNetwork<Object> network, IQueryRequest request, IQueryContext<Object> context,
				IQueryMonitor monitor) {
			// Only createFieldQueryTask is overridden, so every field read becomes a
			// MemoryFieldTask bound to this request's network while other accesses keep the
			// builder's inherited behaviour.
			return new StructuredDataAccessBuilder<Object, ExtendedQueryNetwork<Object>>(network, request) {
				@Override
				public FieldQueryTask<Object, ExtendedQueryNetwork<Object>> createFieldQueryTask(String taskID,
						String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source,
						IQueryContext<Object> context, IMessageMonitor monitor) {
					return new MemoryFieldTask<ExtendedQueryNetwork<Object>>(taskID, resultID, field, keyValues, source,
							network());
				}
			};
		}
	}

	/** The same, over an AdvancedQueryNetwork that keeps an execute region for each floating region. */
	static class AdvancedInitializer extends AdvancedQueryInitializer<Object, AdvancedQueryNetwork<Object>> {

		private final StructuredFormulaParser<Object> parser = new StructuredFormulaParser<Object>();

		@Override
		public void initialize(Object contextData, IDataDefineProvider<Object> provider, IMessageMonitor monitor) {
			// The same once-only guard as in Initializer.
			if (getStatus() == 0) {
				super.initialize(contextData, provider, monitor);
				parser.initialize(contextData, provider, monitor);
			}
		}

		@Override
		protected void createFormulaParsers(List<IFormulaParser<Object>> parsers) {
			parsers.add(parser);
		}

		@Override
		protected AdvancedQueryNetwork<Object> createNetwork(IQueryRequest request, IQueryContext<Object> context,
				IQueryMonitor monitor) {
			// An AdvancedQueryNetwork, from which MemoryFieldTask.getExecuteRegion takes the
			// execute region of a field placed in a floating region.
			return new AdvancedQueryNetwork<Object>(context, getPerformanceOptimizer());
		}

		@Override
		protected StructuredDataAccessBuilder<Object, AdvancedQueryNetwork<Object>> createAccessBuilder(
				AdvancedQueryNetwork<Object> network, IQueryRequest request, IQueryContext<Object> context,
				IQueryMonitor monitor) {
			// The advanced builder, which still makes each field read a MemoryFieldTask on this
			// network.
			return new AdvancedDataAccessBuilder<Object, AdvancedQueryNetwork<Object>>(network, request) {
				@Override
				public FieldQueryTask<Object, AdvancedQueryNetwork<Object>> createFieldQueryTask(String taskID,
						String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source,
						IQueryContext<Object> context, IMessageMonitor monitor) {
					return new MemoryFieldTask<AdvancedQueryNetwork<Object>>(taskID, resultID, field, keyValues, source,
							network());
				}
			};
		}
	}
}
