/*
 * Wraps a compiled specification formula so that evaluating it yields an IDataValue typed after
 * whatever the expression produced. compute evaluates the main node once and maps the resulting
 * AbstractData through ExtensionDataType to a value. createResultID and getName are both built
 * from the formula text of the source.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataValue;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

/**
 * 规范公式的编译表达式，按计算结果的数据类型直接返回值，不做自动类型适配
 */
public class SpecificationExpression extends CompiledExpression {

    protected SpecificationExpression(IFormulaSource source, Node mainNode, IQueryBlock belone) {
        super(source, mainNode, belone);
    }

    /**
     * The name is the raw formula text, so two expressions whose sources hold identical formula
     * text share a name.
     */
    public String getName() {
        return getSource().getFormula();
    }

    /**
     * Evaluates the main node with null instead of the context data. The context is used only to
     * build the null result. Expression errors are reported to the monitor and give DataValue.NULL;
     * the stack trace goes to the series monitor only when XData.DEBUG is on.
     */
    @Override
    public <TContextData> IDataValue compute(IDataContext<TContextData> context,
            IMessageMonitor monitor) throws ProblemException {
        try {
            AbstractData data = this.getMainNode().computeResult(null);
            // A missing result becomes a void-typed null built by the context's factory, whereas
            // both branches below use the default factory and never touch the context.
            if (data == null) {
                return context.getDataFactory().getNull(getResultID(), XData.DATA_TYPE_VOID);
            } else {
                // 15 为错误类型
                if (data.dataType == 15) {
                    // For the error type the object is dropped and no comparator is passed, so the
                    // value carries only its id and type.
                    return DefaultDataFactory.getDefault().getValue(this.getResultID(),
                        ExtensionDataType.getDataType((short) data.dataType), null);
                } else {
                    // All other types keep their object and comparator, including results flagged
                    // as null; unlike FormulaUtil.getFormulaValue there is no separate isNull or
                    // undefined branch here.
                    return DefaultDataFactory.getDefault().getValue(this.getResultID(),
                        ExtensionDataType.getDataType((short) data.dataType), data.getAsObject(),
                        data.comparator);
                }
            }
        } catch (ExpressionException e) {
            if (XData.DEBUG) {
                XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
            }
            ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, e.getMessage(), getSource(), e, this, monitor);
            return DataValue.NULL;
        }
    }

    @Override
    protected String createResultID() {
        // The formula expression text is appended after whatever prefix newResultIDBuilder
        // supplies.
        StringBuilder sb = this.newResultIDBuilder();
        return sb.append(getFormulaExpression()).toString();
    }
}
