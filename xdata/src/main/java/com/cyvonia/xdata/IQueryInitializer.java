/*
 * Prepares query execution for one context data type and one network type. It is initialized with
 * context data and a data define provider, holds formula parsers and optimizers, compiles
 * statements, and builds a TNetwork for a request. Each optimizer shares the initializer's type
 * parameters, which ties it to the network this initializer builds.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;

public interface IQueryInitializer<TContextData,TNetwork extends IQueryNetwork<TContextData>> extends IDisposable{

	IPerformanceOptimizer getPerformanceOptimizer();

	void setPerformanceOptimizer(IPerformanceOptimizer performanceOptimizer);

	/**
	 * Takes the same kind of context data and IDataDefineProvider that an IQueryContext holds.
	 */
	void initialize(TContextData contextData, IDataDefineProvider<TContextData> dataDefineProvider, IMessageMonitor m);

	void addFormulaParser(IFormulaParser<TContextData> parser);

	boolean removeFormulaParser(IFormulaParser<TContextData> parser);

	List<IFormulaParser<TContextData>> getFormulaParsers();

	void addOptimizer(IQueryOptimizer<TContextData, TNetwork> optimizer);

	boolean removeOptimizer(IQueryOptimizer<TContextData, TNetwork> optimizer);

	List<IQueryOptimizer<TContextData, TNetwork>> getOptimizers();

	boolean compile(IQueryStatement statement, ICompileContext<TContextData> compileContext, IQueryMonitor m);

	/**
	 * Returns the concrete network type, which optimizers of the matching type accept in
	 * optimizeNetwork.
	 */
	TNetwork build(IQueryRequest request, IQueryContext<TContextData> c, IQueryMonitor m);
}
