/*
 * Evaluates one IComputable as a network task. The task becomes ready only when a computable is
 * set. On execution it wraps the computable in a DataProviderAdaptor named by the result ID and
 * ordered by the source leaf's order number, then places it in an execute region, by default the
 * primary one. A static computable is instead evaluated at once, and a defined value is added to
 * the context as static data. A non-static one is stored in the region as a back data provider
 * keyed by the task ID.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataProviderAdaptor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

/**
 * 执行计算的任务；
 */
public class ComputeTask<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>> 
	extends StructuredQueryTask<TContextData, TNetwork> implements IQueryTask<TContextData> {
	/**
	 * Starts equal to the task ID. setResultID can change it later while getID keeps the task ID,
	 * so the provider's name and its back-provider key can then differ.
	 */
	private String resultID;
	private IDataValue[] keyValues;
	private IComputable computable;
	private IResultDataProvider result;

	public ComputeTask(String taskID, String title, IComputable computable, IDataValue[] keyValues, IQueryLeaf source, IQueryBlock belone, TNetwork qn) {
		super(taskID, title, source, belone, qn);
		this.computable = computable;
		this.keyValues = keyValues;
		this.resultID = taskID;
	}

	@Override
	protected boolean enterReady(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// Without a computable the task reports false here, although prepare has already set the
		// status to READY.
		if (computable != null) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean doExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
		monitor.enter(this.getClass(), this.getID(), "doExecute");
		try {
			result = this.createDataProvider(context, monitor);
			this.appendDataProvider(result, context, monitor);
			// Success depends only on a provider having been created, not on whether a static
			// value was produced. With the base createDataProvider it is always true.
			return this.result != null;
		} finally {
			monitor.exit(this.getClass(), this.getID(), "doExecute");
		}
	}

	protected IResultDataProvider createDataProvider(IQueryContext<TContextData> context, IQueryMonitor monitor) {
		return new DataProviderAdaptor<>(this.getResultID(), this.computable, false, this.getSource().getOrderNumber(), context);
	}


	/**
	 * 向计算区域追加数据提供者；
	 * @param provider
	 */
	protected void appendDataProvider(IResultDataProvider provider, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		ExecuteRegion<TContextData> er = network().getPrimaryRegion();
		this.appendDataProvider2Region(er, provider, context, monitor);
	}

	protected void appendDataProvider2Region(ExecuteRegion<TContextData> er, IResultDataProvider provider, IQueryContext<TContextData> context, IQueryMonitor monitor) {
		// The computable must be set here. Static ones are computed immediately and never stored
		// as a provider.
		if (computable.isStatic()) {
			try {
				IDataValue value = this.computable.compute(context, monitor);
				// A null or undefined static result is skipped without any message.
				if (value != null && !value.isUndefined()) {
					context.addData(XData.DATA_CATEGORY_STATIC, value, null);
					monitor.debug(0, "计算得静态值：" + value, this);
				}
			} catch (ProblemException e) {
				// The compute error is reported through ProblemUtil and not thrown, so doExecute
				// still returns true.
				if (XData.DEBUG) {
					XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
				}
				ProblemUtil.error(e.getProblem(), monitor);
			}
		} else {
			// Keyed by the task ID, so executing the same task again replaces its earlier
			// provider.
			er.addBackDataProvider(getID(), provider);
		}
	}


	/**
	 * 获取计算结果
	 */
	public String getResultID() {
		return resultID;
	}

	/**
	 * 设置计算结果
	 * @param resultID 计算结果
	 */
	public void setResultID(String resultID) {
		this.resultID = resultID;
	}
	
	/**
	 * 获取主键计算的表达式
	 */
	public IDataValue[] getKeyValues() {
		return keyValues;
	}

	/**
	 * 设置主键计算的表达式
	 */
	public void setKeyValues(IDataValue[] keyValues) {
		this.keyValues = keyValues;
	}

	/**
	 * 取得用于计算的表达式，用于适配器中调用
	 */
	public IComputable getComputable() {
		return computable;
	}

	/**
	 * 设置用于计算的表达式；
	 * @param computable 用于计算的表达式，用于适配器中调用
	 */
	public void setComputable(IComputable computable) {
		this.computable = computable;
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// Only the exact IComputable class matches. Any other class falls through to the base
		// adaptor lookup.
		if (IComputable.class.equals(clazz)) {
			return (TAdaptor) computable;
		} else {
			return super.getAdaptor(clazz);
		}
	}

	@Override
	public void dispose() {
		keyValues = null;
		computable = null;
		result = null;
		super.dispose();
	}
}
