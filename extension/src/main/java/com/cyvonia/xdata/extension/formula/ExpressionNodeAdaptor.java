/*
 * Lets an xdata IExpression sit inside the expression engine's node tree. When the engine
 * evaluates the node, the xdata context and monitor are pulled out of the engine's DataContext,
 * the wrapped expression is computed, and the result is converted to engine data through
 * FormulaUtil. Result type, the static and constant flags, text and equality all come from the
 * wrapped expression. getAdaptor exposes that expression as IExpression or IComputable.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.token.Token;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.xdata.DataType;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

public class ExpressionNodeAdaptor extends Node {
    
    private IExpression expression;

    public ExpressionNodeAdaptor(IExpression expression) {
        // The node starts with no token; setToken supplies one later. A null expression is
        // rejected because every other method dereferences it.
        super(null);
        if (expression == null) {
            throw new IllegalArgumentException("expression");
        }
        this.expression = expression;
    }
    
    public void setToken(Token token) {
        this.token = token;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public AbstractData computeResult(DataContext context) throws ExpressionException {
        IDataContext<?> dataContext = null;
        IMessageMonitor monitor = null;
        // Only an IAdaptable context can supply these. Otherwise dataContext stays null and the
        // expression is computed with a null context.
        if (context instanceof IAdaptable) {
            dataContext = ((IAdaptable)context).getAdaptor(IDataContext.class);
            monitor = ((IAdaptable)context).getAdaptor(IMessageMonitor.class);
        }
        
        // A NullQueryMonitor is used when none is available, so doComputeResult and ProblemUtil
        // always receive a non-null monitor.
        if (monitor == null) {
            monitor = new NullQueryMonitor();
        }
        final IDataValue result = this.doComputeResult(dataContext, monitor);
        return this.getFormulaData(result);
    }
    
    protected IDataValue doComputeResult(IDataContext<?> context, IMessageMonitor monitor) {
        IDataValue result = null;
        try {
            result = expression.compute(context, monitor);
        } catch (ProblemException e) {
            ProblemUtil.error(e.getProblem(), monitor);
        }
        return result;
    }
    
    protected AbstractData getFormulaData(IDataValue result) throws DataTypeError {
        return FormulaUtil.getFormulaData(result);
    }
    
    @Override
    public int getResultType() {
        // DataType.simpleCode maps the expression's xdata result type to the type code that the
        // engine node reports.
        return DataType.simpleCode(expression.getResultType());
    }
    
    /**
     * hasRowValue is true for a non-static expression, and hasDynamicDataNode is true for a
     * non-constant one.
     */
    @Override
    public boolean hasRowValue() {
        return !expression.isStatic();
    }

    @Override
    public boolean hasDynamicDataNode() {
        return !expression.isConstant();
    }
    
    protected void build(StringBuffer buff, Translator translator) throws ExpressionException {
        buff.append(expression.toString());
    }

    @Override
    public String toString() {
        return expression.toString();
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> type) {
        // IExpression and IComputable both return the same wrapped expression; any other type is
        // resolved by Node.
        if (IExpression.class.equals(type)) {
            return (TAdaptor) expression;
        }
        if (IComputable.class.equals(type)) {
            return (TAdaptor) expression;
        }
        return super.getAdaptor(type);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Two adaptors are equal when their wrapped expressions are equal, whatever their tokens.
        if (obj instanceof ExpressionNodeAdaptor) {
            return ((ExpressionNodeAdaptor) obj).expression.equals(this.expression);
        }
        return super.equals(obj);
    }
    
    public IExpression getExpression() {
        return this.expression;
    }
}
