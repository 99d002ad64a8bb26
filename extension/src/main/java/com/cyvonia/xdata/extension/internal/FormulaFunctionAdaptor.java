/*
 * Exposes an IFormulaFunction to the expression engine as an engine Function. The constructor
 * copies the function's identity and declared parameters. judgeResultType resolves the result type
 * at compile time, if needed from the actual argument nodes. callFunction evaluates every argument
 * node, converts each to an IDataValue typed by its declared parameter, calls the function and
 * converts the result back to engine data.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.xdata.ICallableDefine;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;

public class FormulaFunctionAdaptor extends Function {
    /**
     * Pairs each argument node with a declared parameter and reuses the last one for extra
     * arguments, so declared parameters a and b with four arguments pair as a, b, b, b. When no
     * parameter is declared but arguments exist, null is returned; with no arguments the result is
     * an empty array.
     */
    public static IExpression[] getExpressions(NodeList parameters, ICallableDefine fun) {
        IExpression[] exps = new IExpression[parameters.size()];
        IFormulaFunction.IParameter last = null;
        for (int i = 0; i < parameters.size(); i++) {
            if (i < fun.getParameterCount()) {
                last = fun.getParameter(i);
            } else if (last == null) {
                return null;
            }
            exps[i] = new ParameterExpression(parameters.get(i), last);
        }
        return exps;
    }

    private IFormulaFunction fun;

    public FormulaFunctionAdaptor(IFormulaFunction fun) {
        super(fun.getName(), fun.getTitle(), fun.getGroup());
        this.fun = fun;
        this.setDescription(fun.getDescription());
        int pc = fun.getParameterCount();
        for (int i = 0; i < pc; i++) {
            IFormulaFunction.IParameter p = fun.getParameter(i);
            int type = ExtensionDataType.simpleCode(p.getType());
            // Parameter types are registered in simplified code form, and the engine-side default
            // value is left null.
            this.appendParameter(p.getName(), p.getTitle(), type, p.canOmit(), p.isSign(), null);
        }
    }

    @Override
    public boolean isStateful() {
        return fun.isStateful();
    }

    @Override
    public boolean isDynamicResult() {
        return !fun.isStatic();
    }

    public int judgeResultType(NodeList parameters) {

        int type = fun.getResultType();
        // the result type depends on the actual parameters
        if (type == 65536) {
            // In that case the function is asked again with the wrapped argument expressions, and
            // 15 is returned unconverted when they cannot be built; every other type goes through
            // simpleCode.
            IExpression[] exps = getExpressions(parameters, fun);
            if (exps == null) {
                return 15;
            }
            type = fun.getResultType(exps);
        }

        return ExtensionDataType.simpleCode(type);
    }

    public AbstractData callFunction(DataContext context, NodeList parameters) throws ExpressionException {
        // The data context and monitor are taken from an IAdaptable context such as
        // DataContextAdaptor. Without them a NullQueryMonitor and the default data factory are
        // used, and the function receives a null data context.
        IDataContext<?> dataContext = null;
        if (context instanceof IAdaptable) {
            dataContext = ((IAdaptable)context).getAdaptor(IDataContext.class);
        }
        IMessageMonitor monitor = null;
        if (context instanceof IAdaptable) {
            monitor = ((IAdaptable)context).getAdaptor(IMessageMonitor.class);
        }
        if (monitor == null) {
            monitor = new NullQueryMonitor();
        }
        IDataValue result = null;
        IDataFactory df = dataContext != null ? dataContext.getDataFactory() : DefaultDataFactory.getDefault();
        IFormulaFunction.IParameter last = null;
        IDataValue[] paraValues = new IDataValue[parameters.size()];
        // Arguments are evaluated eagerly, left to right, before the call, with extra ones reusing
        // the last declared parameter. Unlike getExpressions, a function with no declared
        // parameters still receives its arguments, unnamed.
        for (int i = 0; i < paraValues.length; i++) {
            Node pn = parameters.get(i);
            if (i < fun.getParameterCount()) {
                last = fun.getParameter(i);
            }
            AbstractData pd = pn.computeResult(context);
            paraValues[i] = getParameterData(last, pd, df);
        }
        result = fun.call(paraValues, dataContext, monitor);
        return getFormulaData(result);
    }

    protected AbstractData getFormulaData(IDataValue result) throws DataTypeError {
        return FormulaUtil.getFormulaData(result);
    }

    protected IDataValue getParameterData(IFormulaFunction.IParameter parameter,
            AbstractData data, IDataFactory df) throws DataTypeError {
        // A missing or null value becomes a typed null named after the parameter. When data itself
        // is null, the parameter's declared type is used as that type. Without a declared
        // parameter the value has no name, and a missing value is of the null type.
        String name = parameter != null ? parameter.getName() : null;
        if (data == null || data.isNull) {
            return df.getNull(name, data != null ? ExtensionDataType.getDataType((short)data.dataType) : parameter != null ? parameter.getType() : XData.DATA_TYPE_NULL);
        }
        // A non-null value keeps the engine's own type, raw object and comparator under the
        // parameter name.
        return df.getValue(name, ExtensionDataType.getDataType((short)data.dataType), data.getAsObject(), data.comparator);
    }

}
