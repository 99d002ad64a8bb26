/*
 * Adapts an IDataContext and a message monitor to the expression engine's DataContext. Formula
 * evaluation can then report problems to the monitor, and formula functions can get both objects
 * back through getAdaptor. The data reader and variable managers start null and are set only
 * through the setters.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.base.DataReaderManager;
import com.cyvonia.expression.var.VariableManagerBase;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.Reported;

public class DataContextAdaptor<TContextData> implements DataContext, IAdaptable {

    private IDataContext<TContextData> dataContext;

    private IMessageMonitor monitor;

    private DataReaderManager dataReaderMgr;

    private VariableManagerBase variableMgr;

    public DataContextAdaptor(IDataContext<TContextData> dataContext, IMessageMonitor monitor) {
        this.dataContext = dataContext;
        this.monitor = monitor;
    }

    public DataReaderManager getDataReaderManager() {
        return dataReaderMgr;
    }

    public void setDataReaderManager(DataReaderManager dataReaderMgr) {
        this.dataReaderMgr = dataReaderMgr;
    }

    public VariableManagerBase getVariableManager() {
        return variableMgr;
    }

    public void setVariableManager(VariableManagerBase varmgr) {
        this.variableMgr = varmgr;
    }

    /**
     * ProblemException problems go to monitor.error when they are errors and to monitor.warn
     * otherwise. Any other exception is reported with exprNumber as the element, unless it
     * implements Reported, in which case nothing is logged.
     */
    public void logException(Object exprNumber, Exception ex) {
        if (ex instanceof ProblemException) {
            if (((ProblemException)ex).getProblem().isError()) {
                monitor.error(((ProblemException)ex).getProblem());
            } else {
                monitor.warn(((ProblemException)ex).getProblem());
            }
        } else if (!(ex instanceof Reported)) {
            monitor.report(ex, ex.getMessage(), exprNumber);
        }
    }

    public IDataContext<TContextData> getDataContext() {
        return dataContext;
    }

    public IMessageMonitor getMonitor() {
        return monitor;
    }

    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        if (clazz.isAssignableFrom(IMessageMonitor.class)) {
            return (TAdaptor) monitor;
        }
        if (clazz.isAssignableFrom(IDataContext.class)) {
            return (TAdaptor) dataContext;
        }
        return null;
    }

}
