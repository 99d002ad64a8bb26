/*
 * Exposes one column of a structured query result as a field whose value is computed on demand
 * from the column's value expression in the shared query context. Reads check that the parent
 * result is on a row, unless the expression is static. Writes go through the expression's assign
 * method.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 结构化的查询字段
 * 
 * @param <TContextData>
 *            查询上下文数据的类型
 * @param <TBlock>
 *            区块类型
 * 
 */
public class StructuredQueryField<TContextData, TBlock extends IQueryBlock> extends AbstractQueryField {
    private final StructuredQueryResult<TContextData, TBlock> parent;

    private IQueryContext<TContextData> context;

    private IQueryColumn column;

    /**
     * Cached once from the value expression at construction. Static fields skip the position check
     * on reads.
     */
    private boolean isStatic;

    public StructuredQueryField(StructuredQueryResult<TContextData, TBlock> parent, IQueryColumn column,
            IQueryContext<TContextData> context) {
        super(column.getName(), column.getType());
        this.parent = parent;
        this.context = context;
        this.column = column;
        this.isStatic = column.getValueExpression().isStatic();
    }

    @Override
    public boolean isStatic() {
        return this.isStatic;
    }

    @Override
    public boolean isReadOnly() {
        return !this.column.getValueExpression().isAssignable();
    }

    @Override
    public boolean setValue(IDataValue value, IMessageMonitor monitor) throws ProblemException {
        // A read-only field fails with an exception. The non-assignable branch below only reports
        // to the monitor and returns false.
        if (this.isReadOnly()) {
            IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_ASSIGN, ProblemConstants.ERROR_NOT_ASSIGNABLE,
                    "列[" + this.getName() + "]只读，不允许进行赋值", this, this);
            throw new ProblemException(problem);
        }
        IExpression exp = this.column.getValueExpression();
        if (exp.isAssignable()) {
            return exp.assign(value, this.getContext(), monitor);
        } else {
            IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_ASSIGN, ProblemConstants.ERROR_NOT_ASSIGNABLE,
                    "列[" + this.getName() + "]不是可以赋值的列", exp, this);
            ProblemUtil.error(problem, monitor);
            return false;
        }
    }

    @Override
    public IDataValue getValue(IMessageMonitor monitor) throws ProblemException {
        try {
            // A position problem is reported to the monitor but does not stop the read, so the
            // value is still computed.
            this.checkPosition();
        } catch (ProblemException e) {
            ProblemUtil.error(e.getProblem(), monitor);
        }
        try {
            // An ignored parent result yields UNDEFINED without evaluating the expression.
            if (this.parent.isIgnore()) {
                return IDataValue.UNDEFINED;
            }
            IDataValue value = this.column.getValueExpression().compute(this.context, monitor);
            // A null from the expression becomes a null value named and typed by the column.
            // Otherwise the value is rebuilt under the column's name while keeping its own type,
            // kind and comparator, so every returned value carries this field's name.
            if (value == null) {
                return this.context.getDataFactory().getNull(this.column.getName(), this.column.getType());
            } else {
                return this.context.getDataFactory().getCustom(this.column.getName(), value.getType(),
                        value.getValue(), value.getKind(), value.getComparator());
            }
        } catch (ProblemException e) {
            // Compute failures are reported and give null instead of propagating.
            ProblemUtil.error(e.getProblem(), monitor);
            return null;
        }
    }

    /**
     * 
     * @see com.cyvonia.xdata.query.AbstractQueryField#getTitle()
     */
    @Override
    public String getTitle() {
        return this.column.getTitle();
    }

    protected void checkPosition() throws ProblemException {
        if (this.isStatic()) {
            // 常量不需要考虑位置问题，直接返回
            return;
        }
        // Position -1 is treated as not yet positioned, which matches the message that next or
        // first must run first.
        if (this.parent.getPosition() == -1) {
            IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, 720912,
                    "当前结果集处于无效的位置，应在执行next或first之后再获取数据", this.parent, this);
            throw new ProblemException(problem);
        }
    }

    public IQueryColumn getColumn() {
        return this.column;
    }

    public IQueryContext<TContextData> getContext() {
        return this.context;
    }

    public StructuredQueryResult<TContextData, TBlock> parent() {
        return this.parent;
    }
}
