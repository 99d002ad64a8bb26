/*
 * Builds the execution network for a structured query in fixed stages. Request key values are
 * first loaded into the context. A data access builder then visits every statement to fill a
 * network created by the subclass, and a data access order visits each statement again between its
 * start and finish calls. Debug passes log the tasks after building and the task dependencies
 * after ordering. No query optimizers are registered here.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryOptimizer;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.execute.StructuredDataAccessBuilder;
import com.cyvonia.xdata.query.execute.StructuredDataAccessOrder;
import com.cyvonia.xdata.query.execute.StructuredQueryNetwork;
import com.cyvonia.xdata.query.execute.StructuredQueryTask;
import com.cyvonia.xlib.IContainerVisitor;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 结构化的查询初始化器
 * 
 * @param <TContextData>
 *            上下问数据的类型
 * @param <TNetwork>
 *            查询网络的类型
 * 
 */
public abstract class StructuredQueryInitializer<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>>
		extends AbstractQueryInitializer<TContextData, TNetwork> {
	/**
	 * 
	 * @see com.cyvonia.xdata.query.AbstractQueryInitializer#beforeBuild(com.cyvonia.xdata.IQueryRequest,
	 *      com.cyvonia.xdata.IQueryContext, com.cyvonia.xdata.IQueryMonitor)
	 */
	@Override
	protected void beforeBuild(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		super.beforeBuild(request, context, monitor);
		// Only the map's values are stored, each under the key data category with a null third
		// argument. The map keys are not used.
		Map<String, IDataValue> values = request.getKeyValues();
		Iterator<Entry<String, IDataValue>> iterator = values.entrySet().iterator();
		Entry<String, IDataValue> entry;
		while (iterator.hasNext()) {
			entry = iterator.next();
			context.putData(XData.DATA_CATEGORY_KEY, entry.getValue(), null);
		}
	}

	@Override
	protected TNetwork buildNetwork(IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// Enter and exit bracket the whole build, so the monitor sees it close even when creating
		// or filling the network throws.
		monitor.enter(StructuredQueryInitializer.class, this.getClass().getSimpleName(), "buildNetwork");
		try {
			// 创建网络
			TNetwork network = this.createNetwork(request, context, monitor);
			// 填充网络
			this.doBuildNetwork(network, request, context, monitor);
			return network;
		} finally {
			monitor.exit(StructuredQueryInitializer.class, this.getClass().getSimpleName(), "buildNetwork");
		}
	}

	@SuppressWarnings("unchecked")
	protected void doBuildNetwork(TNetwork network, IQueryRequest request, IQueryContext<TContextData> context,
			IQueryMonitor monitor) {
		// 获取据访问语句
		IQueryStatement[] statements = request.getStatements();
		// 创建数据访问构建器
		StructuredDataAccessBuilder<TContextData, TNetwork> builder = this.createAccessBuilder(network, request,
				context, monitor);
		// 构建数据访问
		for (int i = 0; i < statements.length; i++) {
			// All statements pass through the builder before ordering begins, and the order is
			// then created from this same builder.
			this.buildDataAccess(statements[i], builder, context, monitor);
		}
		// 检查网络任务
		this.checkTasks(network, context, monitor);

		// 创建数据访问排序器
		StructuredDataAccessOrder<TContextData, TNetwork> order = this.createAccessOrder(builder, request, context,
				monitor);
		// 排序数据访问
		order.start(context, monitor);
		// Each statement's visit by the order is wrapped in enterStatement and exitStatement, in
		// the same statement order as the build pass. The builder is disposed only after finish,
		// because the order was created from it.
		for (int i = 0; i < statements.length; i++) {
			order.enterStatement(statements[i], context, monitor);
			this.orderDataAccess(statements[i], order, context, monitor);
			order.exitStatement(statements[i], context, monitor);
		}
		// 排序收尾
		order.finish(context, monitor);
		// 丢弃构建器
		builder.dispose();
		// 检测网络任务依赖
		this.checkTaskRelyings(network, context, monitor);
	}

	/**
	 * Logs every task id in the network and adds the task's source when the task is a
	 * StructuredQueryTask. It changes nothing in the network.
	 */
	protected void checkTasks(TNetwork network, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(StructuredQueryInitializer.class, this.getClass().getSimpleName(), "checkTasks");
		try {
			// 检测任务
			monitor.debug(0, "在[" + network.toString() + "]中检测所有任务...", network);
			Iterator<String> iterator = network.getTaskIDs().iterator();
			StringBuilder sb;
			String id;
			IQueryTask<TContextData> task;
			StructuredQueryTask<?, ?> sqt;
			while (iterator.hasNext()) {
				id = iterator.next();
				task = network.getTask(id);
				// For example, a structured task with id t1 gives a line of the form
				// 检测到查询任务：<t1,source=...>, and other tasks leave out the source part.
				sb = new StringBuilder("检测到查询任务：<");
				sb.append(id);
				if (task instanceof StructuredQueryTask<?, ?>) {
					sqt = (StructuredQueryTask<?, ?>) task;
					sb.append(",source=").append(sqt.getSource().toString());
				}
				sb.append('>');
				monitor.debug(0, sb.toString(), this);
			}
		} finally {
			monitor.exit(StructuredQueryInitializer.class, this.getClass().getSimpleName(), "checkTasks");
		}
	}

	/**
	 * Logs each dependency of every task as [source] -> [target]. It runs after ordering has
	 * finished.
	 */
	protected void checkTaskRelyings(TNetwork network, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		monitor.enter(StructuredQueryInitializer.class, this.getClass().getSimpleName(), "checkRelyings");
		try {
			// 检测依赖关系
			monitor.debug(0, "在[" + network.toString() + "]中检测任务依赖关系...", network);
			Iterator<String> iterator = network.getTaskIDs().iterator();
			Iterator<? extends IRelying<String, String>> relyingIterator;
			IRelying<String, String> relying;
			Collection<? extends IRelying<String, String>> relyings;
			StringBuilder sb;
			while (iterator.hasNext()) {
				relyings = network.getDepends(iterator.next());
				// Tasks without a dependency collection are skipped rather than treated as an
				// error.
				if (relyings == null) {
					continue;
				}
				relyingIterator = relyings.iterator();
				while (relyingIterator.hasNext()) {
					relying = relyingIterator.next();
					sb = new StringBuilder("检测到任务依赖[");
					sb.append(relying.getSource()).append("] -> [").append(relying.getTarget()).append(']');
					monitor.debug(0, sb.toString(), this);
				}
			}
		} finally {
			monitor.exit(StructuredQueryInitializer.class, this.getClass().getSimpleName(), "checkRelyings");
		}
	}

	/**
	 * 创建查询优化器
	 * 
	 * @param optimizers
	 */
	@Override
	protected void createQueryOptimizers(List<IQueryOptimizer<TContextData, TNetwork>> optimizers) {
		
	}

	/**
	 * Both visiting steps are hooks that subclasses can override to walk a statement differently.
	 * By default the statement accepts the visitor itself.
	 */
	protected void buildDataAccess(IQueryStatement statement, IContainerVisitor<IQueryContext<TContextData>> builder,
			IQueryContext<TContextData> context, IQueryMonitor monitor) {
		statement.accept(builder, context, monitor);
	}

	protected void orderDataAccess(IQueryStatement statement, IContainerVisitor<IQueryContext<TContextData>> order,
			IQueryContext<TContextData> context, IQueryMonitor monitor) {
		statement.accept(order, context, monitor);
	}

	/**
	 * 创建数据访问构建器
	 * 
	 * @param network
	 * @param request
	 * @param context
	 * @param monitor
	 * @return
	 */
	protected abstract StructuredDataAccessBuilder<TContextData, TNetwork> createAccessBuilder(TNetwork network,
			IQueryRequest request, IQueryContext<TContextData> context, IQueryMonitor monitor);

	/**
	 * 创建数据访问排序器
	 * 
	 * @param builder
	 * @param request
	 * @param context
	 * @param monitor
	 * @return
	 */
	protected StructuredDataAccessOrder<TContextData, TNetwork> createAccessOrder(
			StructuredDataAccessBuilder<TContextData, TNetwork> builder, IQueryRequest request,
			IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// The default order is built from the builder alone, and the request, context and monitor
		// go unused.
		return new StructuredDataAccessOrder<TContextData, TNetwork>(builder);
	}

	/**
	 * 创建查询网络
	 * 
	 * @param request
	 * @param context
	 * @param monitor
	 * @return
	 */
	protected abstract TNetwork createNetwork(IQueryRequest request, IQueryContext<TContextData> context,
			IQueryMonitor monitor);
}
