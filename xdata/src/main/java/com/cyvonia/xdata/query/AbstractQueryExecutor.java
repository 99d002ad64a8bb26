/*
 * Drives a query request through initialization, compilation, network building, preparation,
 * execution and result collection, delegating each step to a lazily created initializer and the
 * network it builds. Both execute and constuct hand the context's performance optimizer and
 * context data to the initializer, then compile the request's statements through
 * compileStatements, which skips statements already stamped as compiled. execute then runs the
 * network under weighted progress subtasks with cancellation checks between phases, and disposes
 * it at the end. constuct stops after preparation and collects results without running the
 * network.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IAdvancedNetwork;
import com.cyvonia.xdata.IAdvancedRequest;
import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryInitializer;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryNetwork;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.problem.ExecuteError;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.problem.Reported;
import com.cyvonia.xlib.problem.ReportedProblem;

/**
 * 
 * @title: AbstractQueryExecutor
 * @description: 数据处理引擎的抽象实现类
 * 
 * @param <TContextData> 编译器及执行器的所用的上下文类型
 */
public abstract class AbstractQueryExecutor<TContextData> implements IQueryExecutor<TContextData> {

    /**
     * Stays set until dispose; while null, getInitializer creates the subclass default on its next
     * call.
     */
    private IQueryInitializer<TContextData, ?> initializer;

    public IQueryInitializer<TContextData, ?> getInitializer() {
        // Creation is lazy, so setInitializer must run before the first call if a custom
        // initializer is wanted; after dispose a fresh default is created here again.
        if (initializer == null)
            initializer = createDefaultInitializer();
        return initializer;
    }

    public void setInitializer(IQueryInitializer<TContextData, ?> initializer) {
        this.initializer = initializer;
    }

    protected abstract IQueryInitializer<TContextData, ?> createDefaultInitializer();

    @Override
    public boolean compile(IQueryStatement statement, ICompileContext<TContextData> context, IQueryMonitor monitor) {
        monitor.enter(AbstractQueryExecutor.class, getClass().getSimpleName(), "compile");
        try {
            // The optimizer and the initialize call are applied to the shared initializer on every
            // compile, so it reflects this context rather than an earlier caller's.
            getInitializer().setPerformanceOptimizer(context.getPerformanceOptimizer());
            getInitializer().initialize(context.getContextData(), context.getDefineProvider(), monitor);
            return getInitializer().compile(statement, context, monitor);
        } catch (Reported e) {
            throw e;
        } catch (RuntimeException e) {
            ProblemUtil.report(e, "语句编译时发生了异常", this, monitor);
            return false;
        } finally {
            monitor.exit(AbstractQueryExecutor.class, getClass().getSimpleName(), "compile");
        }
    }

    @Override
    public boolean check(IQueryStatement statement, ICompileContext<TContextData> context, IQueryMonitor monitor) {
        monitor.enter(AbstractQueryExecutor.class, getClass().getSimpleName(), "check");
        try {
            throw new UnsupportedOperationException("校验功能未实现");
        } finally {
            monitor.exit(AbstractQueryExecutor.class, getClass().getSimpleName(), "check");
        }
    }

    @Override
    public void execute(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Substituting a NullQueryMonitor lets every monitor call below run without null checks.
        if (monitor == null)
            monitor = new NullQueryMonitor();
        monitor.enter(AbstractQueryExecutor.class, getClass().getSimpleName(), "execute");
        // The 100 units split as up to 15 for compiling statements, then 15 to build, 10 to
        // prepare, 40 to execute and 20 to collect results.
        monitor.beginTask("执行数据处理请求...", 100.0);
        IQueryNetwork<TContextData> network = null;
        try {
            // Cancellation is checked before each phase, so a canceled request stops before the
            // next phase starts.
            ProblemUtil.checkCanceled(monitor);

            getInitializer().setPerformanceOptimizer(context.getPerformanceOptimizer());
            getInitializer().initialize(context.getContextData(), context.getDataDefineProvider(), monitor);
            IQueryStatement[] statements = request.getStatements();
            // The failure is passed to ProblemUtil.error; the code 524294 and message are the same
            // ones constuct raises.
            if (!compileStatements(statements, context.getCompileContext(), monitor)) {
                ExecuteError error = new ExecuteError(524294, "编译查询请求失败", request, this);
                ProblemUtil.error(error, monitor);
            }

            ProblemUtil.checkCanceled(monitor);

            // 构建计算网络
            network = getInitializer()
                    .build(request, context, monitor.subTask("initialize", 15.0));

            ProblemUtil.checkCanceled(monitor);

            // 解析网络
            network.prepare(context, monitor.subTask("ntwk_prepare", 10.0));

            ProblemUtil.checkCanceled(monitor);

            // 执行查询计算
            network.execute(context, monitor.subTask("ntwk_execute", 40.0));

            ProblemUtil.checkCanceled(monitor);

            // 对不同的数据请求返回对应的计算结果
            getResults(network, request, statements, context, monitor.subTask("rslt_build", 20.0));
        } catch (Reported e) {
            throw e;
        } catch (RuntimeException e) {
            // Other runtime exceptions are reported to the monitor and not rethrown, so execute
            // returns normally while the finally block still disposes the network.
            ProblemUtil.report(e, "请求执行时发生了异常", this, monitor);
        } finally {
            // This runs on every path, which keeps beginTask/finishTask and enter/exit paired. Results
            // are copied into the request before the network is disposed, because they are read
            // from the network.
            if (network != null)
                network.dispose();
            monitor.finishTask();
            monitor.exit(AbstractQueryExecutor.class, getClass().getSimpleName(), "execute");
        }
    }

    protected boolean compileStatements(IQueryStatement[] statements, ICompileContext<TContextData> context,
            IQueryMonitor monitor) {
        monitor.enter(AbstractQueryExecutor.class, getClass().getSimpleName(), "compileStatements");
        try {
            for (int i = 0; i < statements.length; i++) {
                IQueryStatement statement = statements[i];

                // Locking on the statement serializes compilation across requests that share it,
                // so the getLastCompiled check and the setLastCompiled stamp act as one step.
                synchronized (statement) {
                    // WARNING：如果statement已经编译过，但其配置发生了变化，应该重新编译
                    // 在这里不关心编译后的成果放到了哪里，唯一要做的是维护编译状态标记
                    if (statement.getLastCompiled() < 0) {
                        // Each statement that needs compiling gets an equal share of 15 progress
                        // units; with 4 statements each gets 15.0 / 4 = 3.75. Statements already
                        // stamped consume none, and an empty array never reaches the division. On
                        // failure the method returns at once, leaving this and later statements
                        // unstamped.
                        if (!getInitializer().compile(statement, context,
                                monitor.subTask("comp_statement", 15.0 / statements.length)))
                            return false;
                        statement.setLastCompiled(System.currentTimeMillis());
                    }
                }
            }
            return true;
        } finally {
            monitor.exit(AbstractQueryExecutor.class, getClass().getSimpleName(), "compileStatements");
        }
    }

    protected void getResults(IQueryNetwork<TContextData> network, IQueryRequest request, IQueryStatement[] statements,
            IQueryContext<TContextData> context, IQueryMonitor monitor) {
        monitor.enter(AbstractQueryExecutor.class, getClass().getSimpleName(), "getResults");
        // The monitor here is the 20-unit subtask from execute, or the caller's own monitor from
        // constuct; each per-statement call shares it without further subdivision.
        monitor.beginTask("生成查询结果...", 100.0);
        try {
            for (int i = 0; i < statements.length; i++)
                getResults(network, request, statements[i], context, monitor);
        } finally {
            monitor.finishTask();
            monitor.exit(AbstractQueryExecutor.class, getClass().getSimpleName(), "getResults");
        }
    }

    /**
     * Per-statement hook that stores the network's result for that statement in the request, and
     * the result of each of its floating regions when the request and the network are advanced.
     */
    protected void getResults(IQueryNetwork<TContextData> network, IQueryRequest request, IQueryStatement statement,
            IQueryContext<TContextData> context, IQueryMonitor monitor) {
        request.putResult(statement, network.getResult(statement, context, monitor));
        if (request instanceof IAdvancedRequest && network instanceof IAdvancedNetwork && statement instanceof IAdvancedStatement) {
            // Each region's result is fetched from the network with the region as key and stored
            // under that same region in the request.
            for (IQueryRegion region : ((IAdvancedStatement) statement).getRegions()) {
                ((IAdvancedRequest) request).putRegionResult(region, ((IAdvancedNetwork<TContextData>) network).getResult(region, context, monitor));
            }
        }
    }

    @Override
    public void constuct(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Unlike execute, no null-monitor substitution, cancellation checks or progress subtasks
        // happen here, and the network is built and prepared but never executed.
        monitor.enter(AbstractQueryExecutor.class, this.getClass().getSimpleName(), "constuct");
        try {
            IQueryStatement[] statements = request.getStatements();

            getInitializer().setPerformanceOptimizer(context.getPerformanceOptimizer());
            getInitializer().initialize(context.getContextData(), context.getDataDefineProvider(), monitor);

            if (!compileStatements(statements, context.getCompileContext(), monitor)) {
                ExecuteError error = new ExecuteError(524294, "编译查询请求失败", request, this);
                // The error is recorded on the monitor and then thrown as a ReportedProblem
                // carrying it, so no network is built for a request that failed to compile.
                monitor.error(error);
                throw new ReportedProblem(error);
            }

            IQueryNetwork<TContextData> network = getInitializer().build(request, context, monitor);
            network.prepare(context, monitor);
            getResults(network, request, statements, context, monitor);
        } finally {
            monitor.exit(AbstractQueryExecutor.class, getClass().getSimpleName(), "constuct");
        }
    }

    @Override
    public void dispose() {
        // The initializer is disposed only if one was created; clearing the field means a later
        // getInitializer call would build a new default.
        if (initializer != null)
            initializer.dispose();
        initializer = null;
        isDisposed = true;
    }

    /**
     * Set only by dispose and never reset to false.
     */
    private boolean isDisposed = false;

    public boolean isDisposed() {
        return isDisposed;
    }
}
