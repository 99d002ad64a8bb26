/*
 * Wraps a parsed expression tree as a compiled query expression that can be evaluated, turned back
 * into formula text and described in readable prose. Evaluation goes through realCompute. It
 * prefers an IComputable adaptor cached from the root node at construction; otherwise it evaluates
 * the tree against a DataContext from createDataContext and converts the engine result into an
 * IDataValue named by the result ID. Expression engine errors are reported through ProblemUtil
 * rather than rethrown, and DataValue.NULL is the fallback result. Descriptions come from walking
 * the tree with a FormulaDescriptionBuilder.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataValue;
import com.cyvonia.xdata.expression.AbstractCompiledExpression;
import com.cyvonia.xdata.expression.NotExpression;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.extension.formula.IFormulaDataContextFactory;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

public class CompiledExpression extends AbstractCompiledExpression<Node> implements ICompiledExpression<Node> {

    /**
     * Set once in the constructor from the root node's IComputable adaptor; when it is null,
     * realCompute evaluates the tree itself.
     */
    private IComputable computable;

    /**
     * Prefers a DataContext supplied by an IFormulaDataContextFactory adaptor of the given
     * context. It falls back to a new DataContextAdaptor when the context is null, has no such
     * factory, or the factory returns null. The fallback then exposes the context and monitor to
     * formula functions through getAdaptor.
     */
    public static <TContextData> DataContext createDefaultDataContext(IDataContext<TContextData> context, IMessageMonitor monitor) {
        DataContext dc = null;
        if (context != null) {
            IFormulaDataContextFactory fdcf = context.getAdaptor(IFormulaDataContextFactory.class);
            if (fdcf != null) {
                dc = fdcf.getDataContext(context, monitor);
            }
        }
        if (dc == null) {
            dc = new DataContextAdaptor<TContextData>(context, monitor);
        }
        return dc;
    }

    /**
     * Static evaluation of a bare node: it always uses the default data context and converts the
     * result to a value named dataID. On an engine error it reports the problem against source,
     * and if reporting returns, DataValue.NULL is the result.
     */
    public static <TContextData> IDataValue computeNode(Node node, String dataID, IDataContext<TContextData> context, Object source, IMessageMonitor monitor) {
        try {
            AbstractData data = node.computeResult(createDefaultDataContext(context, monitor));
            return FormulaUtil.getFormulaValue(data, dataID, context.getDataFactory(), monitor);
        } catch (ExpressionException e) {
            // The stack trace goes to the global monitor only in debug mode; the problem itself is
            // reported either way.
            if (XData.DEBUG) {
                XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), null);
            }
            ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, e.getMessage(), source, e, source, monitor);
        }
        return DataValue.NULL;
    }

    protected CompiledExpression(IFormulaSource source, Node mainNode, IQueryBlock belone) {
        super(source, mainNode, belone);
        this.computable = mainNode.getAdaptor(IComputable.class);
    }

    /**
     * Renders the tree back to formula text through the shared translator; any exception yields
     * null instead of propagating, so callers must handle a missing text.
     */
    protected String tryCreateExpression(ICompileContext<?> context, IMessageMonitor monitor) {
        try {
            return getAstRoot().toString(FormulaUtil.TRANSLATOR);
        } catch (Exception e) {
            if (XData.DEBUG) {
                XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
            }
        }
        return null;
    }
    
    /**
     * Appends the text of exp recursively. Compiled formulas use their translated tree, negations
     * put 'NOT ' before their inner expression's text without adding parentheses, and any other
     * expression falls back to toString. For example, a NotExpression wrapping a NotExpression
     * wrapping x yields 'NOT NOT ' followed by x's text.
     */
    protected void getExpression(StringBuilder sb, IExpression exp, ICompileContext<?> context, IMessageMonitor monitor) throws Exception {
        if (exp instanceof CompiledExpression) {
            sb.append(((CompiledExpression)exp).getAstRoot().toString(FormulaUtil.TRANSLATOR));
        } else if (exp instanceof NotExpression) {
            sb.append("NOT ");
            getExpression(sb, ((NotExpression)exp).getSourceExpression(), context, monitor);
        } else {
            sb.append(exp.toString());
        }
    }
    
    public Node getMainNode() {
        return getAstRoot();
    }

    @Override
    public boolean isConstant() {
        // Constant only when the tree holds no dynamic data node.
        return !getAstRoot().hasDynamicDataNode();            
    }

    @Override
    public boolean isStatic() {
        // Static only when the tree reports no row value, so a tree can be static without being
        // constant.
        return !getAstRoot().hasRowValue();            
    }

    /**
     * The computable path receives the raw IDataContext, while the tree path wraps it through
     * createDataContext, which subclasses can override. Engine errors are reported against
     * getSource() with this expression as the element; if reporting returns, DataValue.NULL is the
     * result.
     */
    public <TContextData> IDataValue realCompute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
        try {
            if (computable != null) {
                IDataValue value = computable.compute(context, monitor);
                // The computable's value is returned as is when its name already equals the result
                // ID, otherwise as a clone renamed to it, so callers can find it by getResultID().
                // A null value passes through unchanged.
                if (value != null && !value.getName().equals(getResultID())) {
                    value = value.clone(getResultID());
                }
                return value;
            } else {
                AbstractData data = getMainNode().computeResult(createDataContext(context, monitor));
                return FormulaUtil.getFormulaValue(data, getResultID(), context.getDataFactory(), monitor);
            }
        } catch (ExpressionException e) {
            if (XData.DEBUG) {
                XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
            }
            ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, e.getMessage(), getSource(), e, this, monitor);
        }
        return DataValue.NULL;
    }

    /**
     * Hook for subclasses to supply a different evaluation context; by default it does the same
     * lookup as createDefaultDataContext.
     */
    public <TContextData> DataContext createDataContext(IDataContext<TContextData> context, IMessageMonitor monitor) {
        return createDefaultDataContext(context, monitor);
    }

    /**
     * Appends FORMULA("...") to the prefix from newResultIDBuilder; for the formula text a+b the
     * tail is FORMULA("a+b"), so two expressions with the same prefix and formula text get the
     * same ID.
     */
    protected String createResultID() {
        StringBuilder builder = newResultIDBuilder();
        builder.append("FORMULA(\"");
        builder.append(getFormulaExpression());
        builder.append("\")");
        return builder.toString();
    }

    @Override
    public int getResultType() {
        // The tree reports its type as an int, which is narrowed to short before ExtensionDataType
        // maps it to this layer's data type code.
        return ExtensionDataType.getDataType((short) getAstRoot().getResultType());
    }

    /**
     * Only IFormulaNode is offered, and only when the root node is an IFormulaAdaptor; every other
     * request, IComputable included, returns null.
     */
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        if (IFormulaNode.class.equals(clazz) && getAstRoot() instanceof IFormulaAdaptor) {
            return (TAdaptor) ((IFormulaAdaptor)getAstRoot()).getFormulaNode();
        } else {
            return null;
        }
    }

    public <TContextData> String getDescription(ICompileContext<TContextData> context, IMessageMonitor monitor) {
        StringBuilder buffer = new StringBuilder();
        getDescription(buffer, context, monitor);
        return buffer.toString();
    }

    /**
     * Appends to the caller's buffer by letting the description builder visit the tree from the
     * root; the monitor receives any problem reported while literals are rendered.
     */
    public <TContextData> void getDescription(StringBuilder buffer, ICompileContext<TContextData> context, IMessageMonitor monitor) {
        FormulaDescriptionBuilder<?> builder = new FormulaDescriptionBuilder<TContextData>();
        getAstRoot().accept(builder, buffer, monitor);
    }
    
    /**
     * A formula result is never an assignment target.
     */
    public boolean isAssignable() {
        return false;
    }

}
