/*
 * Supplies the expression engine with a DataContext built from a compile context and a message
 * monitor. Its data reader and variable managers stay null until set. Engine exceptions are routed
 * to the monitor by logException, and the only adaptor it offers is the monitor.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DataReaderManager;
import com.cyvonia.expression.var.VariableManagerBase;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.Reported;

/**
 * 优化运算上下文
 *
 */
public class OptimizeDataContext<TContextData> implements DataContext, IAdaptable {

	private ICompileContext<TContextData> compileContext;
	private IMessageMonitor monitor;
	
	/**
	 * 初始化
	 */
	public OptimizeDataContext(
			ICompileContext<TContextData> compileContext, IMessageMonitor monitor) {
		this.compileContext = compileContext;
		this.monitor = monitor;
	}

	private DataReaderManager dataReaderMgr;

	public DataReaderManager getDataReaderManager() {
		return dataReaderMgr;
	}

	/**
	 * 设置数据读取器管理器
	 * @param dataReaderMgr 数据读取器管理器
	 */
	public void setDataReaderManager(DataReaderManager dataReaderMgr) {
		this.dataReaderMgr = dataReaderMgr;
	}
	
	private VariableManagerBase variableMgr;
	
	public VariableManagerBase getVariableManager() {
		return variableMgr;
	}

	/**
	 * 设置变量管理器
	 * @param varmgr 变量管理器
	 */
	public void setVariableManager(VariableManagerBase varmgr) {
		this.variableMgr = varmgr;
	}

	public void logException(Object exprNumber, Exception ex) {
		// Problems carried by a ProblemException go to error or warn according to their own
		// severity. Other exceptions are reported with exprNumber as the source unless they are
		// Reported, in which case they are skipped.
		if (ex instanceof ProblemException) {
			if (((ProblemException)ex).getProblem().isError())
				this.monitor.error(((ProblemException)ex).getProblem());
			else
				this.monitor.warn(((ProblemException)ex).getProblem());
		}
		else if (!(ex instanceof Reported)) {
			this.monitor.report(ex, ex.getMessage(), exprNumber);
		}		
	}
	
	/**
	 * 获得编译上下文
	 * @return ICompileContext<TContextData>
	 */
	public ICompileContext<TContextData> getCompileContext() {
		return this.compileContext;
	}
	
	/**
	 * 获得问题异常监听器
	 * @return IMessageMonitor
	 */
	public IMessageMonitor getMonitor() {
		return this.monitor;
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// The check runs from the requested class toward IMessageMonitor, so IMessageMonitor or
		// any of its supertypes, Object included, returns the monitor; every other class gets
		// null.
		if (clazz.isAssignableFrom(IMessageMonitor.class))
			return (TAdaptor)this.monitor;
		return null;
	}
	
	
}
