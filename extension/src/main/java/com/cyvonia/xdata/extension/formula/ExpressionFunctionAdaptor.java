/*
 * Wraps an expression-engine Function as an IFormulaFunction so that it can be listed with its
 * metadata. Name, title, group, description, parameter count and the deprecated,
 * infinite-parameter, static and stateful flags are forwarded to the wrapped function. Calling it,
 * or asking for its parameters or result types, throws UnsupportedOperationException; the
 * exception message says the wrapper is removed at registration. getAdaptor hands back the wrapped
 * Function.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.expression.functions.Function;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IMessageMonitor;

public class ExpressionFunctionAdaptor implements IFormulaFunction {
    
    private Function expFun;

    public ExpressionFunctionAdaptor(Function expFun) {
        this.expFun = expFun;
    }
    
    /**
     * Always throws, so the return statements that follow each call to it are never reached; they
     * exist only because Java requires a return value.
     */
    protected void throwUnexecutable() {
        throw new UnsupportedOperationException("该公式函数的适配器仅加壳包装，该壳会在注册时自动去除，不能用于执行。");
    }
    
    @Override
    public IDataValue call(IDataValue[] paras, IDataContext<?> context, IMessageMonitor monitor) {
        throwUnexecutable();
        return null;
    }

    @Override
    public String getDescription() {
        return expFun.getDescription();
    }

    @Override
    public String getGroup() {
        return expFun.getGroup();
    }

    @Override
    public IParameter getParameter(int index) {
        throwUnexecutable();
        return null;
    }
    
    public IParameter[] getParameterList() {
        throwUnexecutable();
        return null;
    }

    @Override
    public int getParameterCount() {
        return expFun.getParameterCount();
    }

    @Override
    public int getResultType() {
        throwUnexecutable();
        return XData.DATA_TYPE_ERROR;
    }

    @Override
    public int getResultType(IExpression[] args) {
        throwUnexecutable();
        return XData.DATA_TYPE_ERROR;
    }

    @Override
    public String getTitle() {
        return expFun.getTitle();
    }
    
    public boolean isDeprecated() {
        return expFun.isDeprecated();
    }

    public boolean isInfiniteParamters() {
        return expFun.isInfiniteParameter();
    }

    /**
     * Inverted mapping: a function whose result is not dynamic is reported as static.
     */
    @Override
    public boolean isStatic() {
        return !expFun.isDynamicResult();
    }

    @Override
    public boolean isStateful() {
        return expFun.isStateful();
    }

    @Override
    public String getName() {
        return expFun.getName();
    }
    
    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> type) {
        // Only an exact match on Function.class returns the wrapped function; any other class,
        // including a supertype, gets null.
        if (Function.class.equals(type)) {
            return (TAdaptor) expFun;
        }
        return null;
    }

}
