/*
 * Turns query statements into compiled form and query requests into executable networks, using a
 * pluggable list of formula parsers and a priority-ordered list of query optimizers. initialize
 * fills both lists once through subclass hooks. compile visits a statement as a container visitor,
 * queues each formula source that needs compiling, parses each one with the best-scoring parser,
 * and then runs every optimizer over the statement. build loads argument values into the query
 * context, lets the optimizers adjust the request, asks the subclass for a network, and passes
 * that network through each optimizer in turn. dispose releases both lists and ends the lifecycle.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryInitializer;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryOptimizer;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingManager;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.execute.AbstractQueryNetwork;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;
import com.cyvonia.xlib.problem.Reported;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 抽象查询构建器
 */
public abstract class AbstractQueryInitializer<TContextData, TNetwork extends AbstractQueryNetwork<TContextData>>
		implements IQueryInitializer<TContextData, TNetwork>, IContainerVisitor<ICompileContext<TContextData>> {
	
	/**
	 * Bit mask of the structure kinds this visitor accepts. The default includes bits 0x10000
	 * (VISIT_KIND_ARGUMENT_VALUE) and 0x20000 (VISIT_KIND_KEY_VALUE), so request values are visited
	 * unless setInterests clears them.
	 */
	private int interests = XData.VISIT_KIND_COMPILE;
	
	/**
	 * Lifecycle: STATUS_NONE = new, STATUS_INITIALIZING = creating parsers and optimizers,
	 * STATUS_INITIALIZED = ready, STATUS_DISPOSED = disposed.
	 */
	private int status;
	
	/**
	 * Supplies the collection pool that initialize takes the parser and optimizer lists from, so
	 * it must be set before initialize.
	 */
	private IPerformanceOptimizer pfer;
	
	/**
	 * Mutable parser list that matchParser scans in order, so on equal scores the earlier parser
	 * wins.
	 */
	private List<IFormulaParser<TContextData>> parsers;
	
	/**
	 * addOptimizer keeps this list in ascending priority order, and every optimize step runs the
	 * optimizers from the front.
	 */
	private List<IQueryOptimizer<TContextData, TNetwork>> optimizers;
	
	/**
	 * Unmodifiable views over the live lists, returned by the getters, so callers see later adds
	 * and removes but cannot change the lists through them.
	 */
	private List<IFormulaParser<TContextData>> readOnlyParsers;
	
	private List<IQueryOptimizer<TContextData, TNetwork>> readOnlyOptimizers;
	
	
	public AbstractQueryInitializer() {
		this.status = XData.STATUS_NONE;
	}
	
	public void initialize(TContextData contextData, IDataDefineProvider<TContextData> provider, IMessageMonitor monitor) {
		// Runs only once, and only from STATUS_NONE. After dispose the status is STATUS_DISPOSED, so
		// a disposed initializer is never rebuilt. setPerformanceOptimizer must have been called
		// first, because the lists come from pfer's pool.
		if(this.status != XData.STATUS_NONE) return; 
		this.status = XData.STATUS_INITIALIZING;
		// Both lists come from the pool before the hooks run, and the read-only views wrap these
		// same lists, so whatever the hooks add shows through getFormulaParsers and getOptimizers.
		parsers = pfer.getCollectionPool().getList(true);
		optimizers = pfer.getCollectionPool().getList(true);
		readOnlyParsers = Collections.unmodifiableList(parsers);
		readOnlyOptimizers = Collections.unmodifiableList(optimizers);
		// The subclass hooks fill the lists directly, so optimizers added here are appended as the
		// hook adds them and are not sorted by addOptimizer.
		createFormulaParsers(parsers);
		createQueryOptimizers(optimizers);
		// Status becomes INITIALIZED only after both hooks return; if a hook throws, status stays
		// INITIALIZING and the guard above stops any later initialize call.
		this.status = XData.STATUS_INITIALIZED;
	}
	
	/**
	 * 创建公式解析器
	 * @param parsers
	 */
	protected abstract void createFormulaParsers(List<IFormulaParser<TContextData>> parsers);
	
	/**
	 * 创建查询优化器
	 * @param optimizers
	 */
	protected abstract void createQueryOptimizers(List<IQueryOptimizer<TContextData, TNetwork>> optimizers);
	
	/**
	 * 添加新的公式解析器
	 * @param parser
	 */
	public void addFormulaParser(IFormulaParser<TContextData> parser) {
		// Requires initialize to have run, because the list is created there; the parser is
		// appended and is tried after the existing ones.
		this.parsers.add(parser);
	}
	
	/**
	 * 移除指定的公式解析器
	 * @param parser
	 * @return
	 */
	public boolean removeFormulaParser(IFormulaParser<TContextData> parser) {
		return this.parsers.remove(parser);
	}
	
	/**
	 * 获取公式解析器列表
	 * @return
	 */
	public List<IFormulaParser<TContextData>> getFormulaParsers() {
		return this.readOnlyParsers;
	}
	
	/**
	 * 添加新的查询优化器
	 * @param optimizer
	 */
	public void addOptimizer(IQueryOptimizer<TContextData, TNetwork> optimizer) {
		// Scans from the end for the last optimizer with a lower priority and inserts just after
		// it, keeping the list ascending. Example: with priorities [1,3,5], adding 3 stops at the
		// 1 and inserts at index 1, giving [1,3new,3,5]. A newcomer therefore runs before existing
		// optimizers of equal priority.
		double pri = optimizer.getPriority();
		for(int i=optimizers.size()-1; i>=0; i--) {
			if(optimizers.get(i).getPriority() < pri) {
				optimizers.add(i + 1, optimizer);
				return;
			}
		}
		// Reached when no existing optimizer has a lower priority or the list is empty, so the new
		// one goes first.
		optimizers.add(0, optimizer);
	}
	
	/**
	 * 移除指定的查询优化器
	 * @param optimizer
	 * @return
	 */
	public boolean removeOptimizer(IQueryOptimizer<TContextData, TNetwork> optimizer) {
		return this.optimizers.remove(optimizer);
	}
	
	/**
	 * 获取优化器列表
	 * @return
	 */
	public List<IQueryOptimizer<TContextData, TNetwork>> getOptimizers() {
		return this.readOnlyOptimizers;
	}
	
	/**
	 * Progress steps of 10, 60 and 20, plus finishTask, cover the 100-unit task, and cancellation
	 * is checked between phases. Returns false when compiling or optimizing fails or when a
	 * runtime error is reported.
	 */
	public final boolean compile(IQueryStatement statement, ICompileContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "compile");
		monitor.beginTask("编译数据处理语句：" + statement.getTitle(), 100);
		try {
			ProblemUtil.checkCanceled(monitor);
			this.beforeCompile(statement, context, monitor);
			monitor.stepTask(10);
			ProblemUtil.checkCanceled(monitor);
			monitor.message("正在编译数据处理语句...", this);
			// A compile failure skips optimization and afterCompile, but the finally block still
			// closes the task and the monitor scope.
			if(!this.compileStatement(statement, context, monitor)) {
				return false;
			}
			monitor.stepTask(60);
			ProblemUtil.checkCanceled(monitor);
			monitor.message("正在优化数据处理语句...", this);
			if(!this.optimizeStatement(statement, context, monitor)) {
				return false;
			}
			monitor.stepTask(20);
			ProblemUtil.checkCanceled(monitor);
			this.afterCompile(statement, context, monitor);
		}catch(Reported e) {
			throw e;
		}catch(RuntimeException e) {
			ProblemUtil.report(e, "编译语句时发生了异常", this, monitor);
			return false;
		}finally {
			monitor.finishTask();
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "compile");
		}
		return true;
	}
	
	/**
	 * 编译之前的动作
	 * @param statement
	 * @param context
	 * @param monitor
	 */
	protected void beforeCompile(IQueryStatement statement, ICompileContext<TContextData> context, IMessageMonitor monitor) {
	}
	
	/**
	 * 编译之后的动作
	 * @param monitor
	 */
	protected void afterCompile(IQueryStatement statement, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// The statement itself is passed as the relying manager whose dependencies are logged.
		this.checkRelyings(statement, context, monitor);
	}
	
	/**
	 * 检测依赖关系
	 * @param relyingMgr
	 */
	protected void checkRelyings(IRelyingManager relyingMgr, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Writes each source -> target dependency to the monitor's debug output; it rejects
		// nothing and changes no state.
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "checkRelyings");
		try {
			monitor.debug(0, "在[" + relyingMgr.toString() + "]中检测依赖关系...", relyingMgr);
			List<? extends IRelying<IRelyingSource, IRelyingTarget>> relyings = relyingMgr.getRelyings();
			for(int i=0; i<relyings.size(); i++) {
				IRelying<IRelyingSource, IRelyingTarget> r = relyings.get(i);
				StringBuilder sb = new StringBuilder("检测到依赖关系[");
				sb.append(r.getSource().toString()).append("] -> [").append(r.getTarget().toString()).append(']');
				monitor.debug(0, sb.toString(), relyingMgr);
			}
		}finally {
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "checkRelyings");
		}
	}
	
	/**
	 * 编译语句
	 * @param statement
	 */
	protected final boolean compileStatement(IQueryStatement statement, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "compileStatement");
		// The statement is the current compile block for the whole visit, and it is closed in
		// finally even when compilation throws.
		context.beginCompileBlock(statement);
		try {
			return this.doCompileStatement(statement, context, monitor);
		}finally{
			context.endCompileBlock(statement);
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "compileStatement");
		}
	}
	
	/**
	 * 实现编译语句的步骤，子类可覆盖此方法实现定制的编译过程
	 * @param statement
	 * @param monitor
	 * @return
	 */
	protected boolean doCompileStatement(IQueryStatement statement, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Visiting the statement calls enterChild for each child, which fills the context's
		// compiling-formula queue. The loop then drains that queue, so sources queued while
		// parsing are also handled.
		statement.accept(this, context, monitor);
		while(!context.getCompilingFormulas().isEmpty()) {
			IFormulaSource source = context.getCompilingFormulas().poll();
			// Whether a source needs compiling is checked again when it is polled, and sources
			// that no longer need it are skipped.
			if(source.isNeedCompile(context)) {
				IQueryBlock belone = source.getBelone();
				// A source without an owning block is compiled inside the statement's block.
				if(null == belone) {
					belone = statement;
				}
				context.beginCompileBlock(belone);
				try {
					this.parseFormula(source, context, monitor);
				}finally{
					context.endCompileBlock(belone);
				}
			}
		}
		// Parse problems are recorded in the context rather than returned, so success is judged by
		// the context's error flag.
		return !context.hasCompileError();
	}
	
	@Override
	public boolean enterChild(int kind, Object child, IContainerVisiable parent,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Queues only formula sources that still need compiling; always returning true lets the
		// visitor descend into every child.
		if(child instanceof IFormulaSource && ((IFormulaSource)child).isNeedCompile(context)) {
			context.getCompilingFormulas().offer((IFormulaSource) child);
		}
		return true;
	}
	
	/**
	 * 解析公式
	 * @param fs
	 * @param context
	 */
	protected void parseFormula(IFormulaSource fs, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "parseFormula");
		try {
			IFormulaParser<TContextData> parser = this.matchParser(fs.getFormulaKind(), fs.getFormula());
			// When no parser scores above zero, an ERROR_COMPILE_PARSER_MISS problem is recorded
			// against the source instead of throwing.
			if(null != parser) {
				fs.parseFormula(parser, context, monitor);
			}else{
				StringBuilder sb = new StringBuilder("无法找到匹配的解析器来解析公式：");
				sb.append(fs.getFormula());
				ProblemUtil.error(ProblemConstants.ERROR_COMPILE_PARSER_MISS, sb.toString(), fs, 0, 0, this, context);
			}
		}finally{
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "parseFormula");
		}
	}
	
	

	@Override
	public void exitChild(int kind, Object child, IContainerVisiable parent,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
	}
	
	@Override
	public boolean interest(int kind) {
		// Bitwise test: any bit shared with interests means the kind is visited. For example,
		// interests 0b0110 accepts kind 0b0010 but not kind 0b1000.
		if((kind & this.interests) != 0) {
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 找到指定公式的最佳匹配解析器
	 * @param formulaKind
	 * @param formula
	 * @return
	 */
	protected IFormulaParser<TContextData> matchParser(int formulaKind, String formula) {
		// Picks the parser with the highest match score for the formula kind. Ties keep the
		// earlier parser because the comparison is strict, and a score above 1 ends the scan
		// early. Example: scores 0.5, 1.2, 2.0 return the second parser without checking the
		// third; if every score is 0 or below, the result is null.
		IFormulaParser<TContextData> matchParser = null;
		double matchValue = 0;
		for(int i=0; i<this.parsers.size(); i++) {
			IFormulaParser<TContextData> p = this.parsers.get(i);
			double match = p.match(formulaKind);
			if(match > matchValue) {
				matchParser = p;
				matchValue = match;
			}
			if(matchValue > 1) break;
		}
		if(matchValue > 0) {
			return matchParser;
		}else{
			return null;
		}
	}
	
	/**
	 * 优化语句
	 * @param monitor
	 */
	protected final boolean optimizeStatement(IQueryStatement statement, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "optimizeStatement");
		try {
			// Optimizers run in list order, and the first one that returns false stops the rest
			// and fails the compile.
			for(int i=0; i<this.optimizers.size(); i++) {
				IQueryOptimizer<TContextData, TNetwork> optimizer = optimizers.get(i);
				if(!optimizer.optimizeStatement(statement, context, monitor)) return false;
			}
		}finally {
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "optimizeStatement");
		}
		return true;
	}
	
	/**
	 * 执行初始化
	 * @param request
	 * @param monitor
	 * @return
	 */
	public final TNetwork build(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// Progress steps of 0, 10, 10, 40, 30 and 10 add up to the 100-unit task. build returns
		// null, skipping afterBuild, if request optimization fails, buildNetwork returns null, or
		// any optimizer returns a null network.
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "build");
		monitor.beginTask("初始化数据处理...", 100);
		try{
			monitor.stepTask(0);
			ProblemUtil.checkCanceled(monitor);
			this.beforeBuild(request, context, monitor);
			monitor.stepTask(10);
			ProblemUtil.checkCanceled(monitor);
			monitor.message("正在优化数据处理...", this);
			if(!this.optimizeRequest(request, context, monitor)) {
				return null;
			}
			monitor.stepTask(10);
			ProblemUtil.checkCanceled(monitor);
			monitor.message("正在初始化数据处理...", this);
			TNetwork network = this.buildNetwork(request, context, monitor);
			if(null == network) {
				return null;
			}
			monitor.stepTask(40);
			ProblemUtil.checkCanceled(monitor);
			monitor.message("正在优化数据处理...", this);
			network = this.optimizeNetwork(request, network, context, monitor);
			if(null == network) {
				return null;
			}
			monitor.stepTask(30);
			this.afterBuild(request, context, monitor);
			monitor.stepTask(10);
			return network;
		}catch(Reported e) {
			throw e;
		}catch(RuntimeException e) {
			ProblemUtil.report(e, "初始化请求的执行数据时发生了异常", this, monitor);
			return null;
		}finally {
			monitor.finishTask();
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "build");
		}
	}
	
	/**
	 * 构建之前的动作
	 * @param request
	 * @param monitor
	 */
	protected void beforeBuild(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// The data and region sub-contexts that an earlier request left in this context are dropped.
		context.clearAllData();
		context.clearSubContexts();
		// For each argument declared by any statement, the request's value with that name is used,
		// falling back to the argument's default; when both are null, nothing is stored for it.
		Map<String, IDataValue> values = request.getArguementValues();
		IQueryStatement[] statements = request.getStatements();
		for(int i=0; i<statements.length; i++) {
			for(IQueryArgument argu : statements[i].getArguments()) {
				IDataValue value = values.get(argu.getName());
				if(null == value) {
					value = argu.getDefaultValue();
				}
				if(null != value) {
					context.putData(XData.DATA_CATEGORY_ARGUMENT, value, null);
				}
			}
		}
	}
	
	/**
	 * 构建之后的动作
	 * @param request
	 * @param monitor
	 */
	protected void afterBuild(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
	}
	
	/**
	 * 优化请求
	 * @param monitor
	 */
	protected final boolean optimizeRequest(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "optimizeRequest");
		try {
			// Each optimizer may reject the request; the first false stops the loop, and build
			// then returns null before any network is built.
			for(int i=0; i<this.optimizers.size(); i++) {
				IQueryOptimizer<TContextData, TNetwork> optimizer = optimizers.get(i);
				if(!optimizer.optimizeRequest(request, context, monitor)) return false;
			}
		}finally {
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "optimizeRequest");
		}
		return true;
	}
	
	/**
	 * 创建查询网络
	 * @param request
	 * @param monitor
	 */
	protected abstract TNetwork buildNetwork(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor);
	
	/**
	 * 优化执行数据
	 */
	protected final TNetwork optimizeNetwork(
			IQueryRequest request,
			TNetwork network,
			IQueryContext<TContextData> context, 
			IQueryMonitor monitor) {
		monitor.enter(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "optimizeNetwork");
		try {
			// The network is passed from one optimizer to the next, each receiving what the
			// previous one returned; a null from any optimizer abandons the network.
			for(int i=0; i<this.optimizers.size(); i++) {
				IQueryOptimizer<TContextData, TNetwork> optimizer = optimizers.get(i);
				TNetwork nw = optimizer.optimizeNetwork(request, network, context, monitor);
				if(null == nw) return null;
				network = nw;
			}
		}finally {
			monitor.exit(AbstractQueryInitializer.class, this.getClass().getSimpleName(), "optimizeNetwork");
		}
		return network;
	}

	@Override
	public IPerformanceOptimizer getPerformanceOptimizer() {
		return this.pfer;
	}

	@Override
	public void setPerformanceOptimizer(IPerformanceOptimizer pfer) {
		// Must be set before initialize; dispose clears it.
		this.pfer = pfer;
	}
	
	/**
	 * 获取关注的结构类型
	 * @return 返回所有关注的结构类型值进行“或”运算的结果
	 */
	public int getInterests() {
		return this.interests;
	}
	
	/**
	 * 设置关注的结构类型
	 * @param interests 所有关注的结构类型进行“或”运算之后的结果
	 */
	public void setInterests(int interests) {
		// Takes effect on the next visit, because interest reads this field on each call.
		this.interests = interests;
	}
	
	@Override
	public void dispose() {
		// Parsers and optimizers are disposed only once, and only if initialize has started,
		// because the lists are null before that. The fields are nulled and status set to DISPOSED
		// in every case, so a second call does nothing more.
		if(!this.isDisposed()) {
			if(this.status != XData.STATUS_NONE) {
				this.disposeParsers(this.parsers);
				this.disposeOptimizers(this.optimizers);
			}
		}
		this.parsers = null;
		this.optimizers = null;
		this.readOnlyParsers = null;
		this.readOnlyOptimizers = null;
		this.pfer = null;
		this.status = XData.STATUS_DISPOSED;
	}
	
	/**
	 * 销毁解析器，子类可覆盖此方法进行定制释放
	 */
	protected void disposeParsers(List<IFormulaParser<TContextData>> parsers) {
		// The default release only empties the list; an overriding subclass receives the same live
		// list that getFormulaParsers views.
		parsers.clear();
	}
	
	/**
	 * 销毁优化器，子类可覆盖此方法进行定制释放
	 */
	protected void disposeOptimizers(List<IQueryOptimizer<TContextData, TNetwork>> optimizers) {
		optimizers.clear();
	}
	
	public boolean isDisposed() {
		if(this.status == XData.STATUS_DISPOSED) {
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 获取状态
	 */
	public int getStatus() {
		return this.status;
	}
}
