/*
 * Holds one formula string with its kind and compiles it, through parseFormula, into a single
 * expression to which all evaluation is delegated. Before compilation, isNeedCompile is true and
 * isConstant, isStatic, isAssignable and getResultType fall back to false or 0. In that state
 * compute and assign report ERROR_FORMULA_NOT_COMPILED to the monitor and return null or false.
 * Equality and hashing depend only on kind and formula text, so instances with the same text and
 * kind are equal whether compiled or not. dispose releases the compiled expression and clears the
 * formula, which is what isDisposed checks.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.ProblemException;

public class FormulaValueExpression extends AbstractValueExpression implements IFormulaSource {
    private final int kind;
    private String groupName;
    /**
     * Query block this formula belongs to. It is set from outside through setBelone and cleared by
     * dispose.
     */
    private IQueryBlock belone;

    /**
     * Never null from construction until dispose sets it to null.
     */
    private String formula;

    /**
     * Compiled form of formula. It is null until parseFormula gets a non-null result from the
     * parser.
     */
    private IExpression compiledFormula;

    public FormulaValueExpression(int kind, String formula) {
        // Rejecting null here keeps getFormula, hashCode and equals usable until dispose.
        if (formula == null) {
            throw new IllegalArgumentException("formula");
        }
        this.kind = kind;
        this.formula = formula;
        this.compiledFormula = null;
    }

    /**
     * 获取组名
     * 
     * @return 组名
     */
    @Override
    public String getGroupName() {
        return this.groupName;
    }

    /**
     * 设置组名
     * 
     * @param groupName
     *            组名
     */
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public boolean isConstant() {
        return (this.compiledFormula != null ? this.compiledFormula.isConstant() : false);
    }

    @Override
    public boolean isStatic() {
        return (this.compiledFormula != null ? this.compiledFormula.isStatic() : false);
    }

    @Override
    public int getFormulaKind() {
        return this.kind;
    }

    @Override
    public String getFormula() {
        return this.formula;
    }

    @Override
    public IExpression getFormulaExpression() {
        return this.compiledFormula;
    }

    @Override
    public <TContextData> boolean parseFormula(IFormulaParser<TContextData> parser,
            ICompileContext<TContextData> context, IMessageMonitor monitor) {
        // The parser's result replaces the compiled expression, so a failed parse (null) also
        // discards any earlier compiled result.
        this.compiledFormula = parser.parseFormula(getFormulaKind(),
                getFormula(), this, context, monitor);
        if (this.compiledFormula != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public <TContextData> boolean isNeedCompile(ICompileContext<TContextData> context) {
        // After dispose both fields are null, so a disposed instance does not ask to be compiled
        // again.
        if (this.formula != null && this.compiledFormula == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor)
            throws ProblemException {
        // Without a compiled expression, an error is reported and null is returned rather than an
        // exception being thrown.
        if (!this.checkCompiled(monitor)) {
            return null;
        }
        return this.compiledFormula.compute(context, monitor);
    }

    @Override
    public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context,
            IMessageMonitor monitor) {
        if (!this.checkCompiled(monitor)) {
            return false;
        }
        // Assignment is passed to the compiled expression, which decides whether it can take the
        // value.
        return this.compiledFormula.assign(value, context, monitor);
    }

    @Override
    public boolean isAssignable() {
        return this.compiledFormula != null && this.compiledFormula.isAssignable();
    }

    protected boolean checkCompiled(IMessageMonitor monitor) {
        if (this.compiledFormula == null) {
            // The problem names this expression as both source and related object, with a message
            // that the formula was not correctly compiled.
            IProblem problem = ProblemUtil.createError(XData.PROBLEM_KIND_EXECUTE,
                    ProblemConstants.ERROR_FORMULA_NOT_COMPILED, "公式没有被正确编译", this, this);
            ProblemUtil.error(problem, monitor);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        if (this.compiledFormula != null) {
            // Only the compiled expression is offered to the visitor, under
            // VISIT_KIND_COMPILED_EXPRESSION. An uncompiled formula has no children to walk.
            if (visitor.enterChild(XData.VISIT_KIND_COMPILED_EXPRESSION, compiledFormula, this, data, monitor)) {
                compiledFormula.accept(visitor, data, monitor);
                visitor.exitChild(XData.VISIT_KIND_COMPILED_EXPRESSION, compiledFormula, this, data, monitor);
            }
        }
    }

    /**
     * The formula text doubles as the name, so getTitle and getRelyingKey also return it.
     */
    public String getName() {
        return this.formula;
    }

    @Override
    public int getResultType() {
        return (this.compiledFormula != null ? this.compiledFormula.getResultType()
                : 0);
    }

    @Override
    public IQueryBlock getBelone() {
        return this.belone;
    }

    @Override
    public void setBelone(IQueryBlock block) {
        this.belone = block;
    }

    public String getTitle() {
        return this.getName();
    }

    @Override
    public int hashCode() {
        // Matches equals by combining kind and formula text. For example, kind 2 with text "A"
        // gives 2*31 + "A".hashCode() = 62 + 65 = 127.
        return getFormulaKind() * 31 + getFormula().hashCode();
    }

    @Override
    public boolean equals(IComputable other) {
        if (this == other) {
            return true;
        }
        // Any IFormulaSource with the same kind and formula text is equal, even one of another
        // class, and compiled state is ignored.
        if (other instanceof IFormulaSource) {
            if (((IFormulaSource) other).getFormulaKind() == this.getFormulaKind()
                    && ((IFormulaSource) other).getFormula().equals(this.formula)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Repeats the rule of the IComputable overload for general Object comparison. Within this
        // class, equal instances therefore share a hashCode.
        if (other instanceof IFormulaSource) {
            if (((IFormulaSource) other).getFormulaKind() == this.getFormulaKind()
                    && ((IFormulaSource) other).getFormula().equals(this.formula)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Object getRelyingKey() {
        return this.formula;
    }

    /**
     * A plain formula source is its own head.
     */
    @Override
    public IFormulaSource getHead() {
        return this;
    }

    @Override
    public void dispose() {
        // The compiled expression is disposed before the references are cleared. Clearing formula
        // is what marks the instance disposed.
        if (compiledFormula != null) {
            compiledFormula.dispose();
        }
        this.compiledFormula = null;
        this.formula = null;
        this.belone = null;
    }

    public boolean isDisposed() {
        // Disposal is detected by the formula text, which only dispose sets to null.
        if (this.formula == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "VALUE<\"" + getFormula() + "\">";
    }
}
