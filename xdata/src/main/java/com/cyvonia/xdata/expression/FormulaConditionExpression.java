/*
 * Holds a condition written as formula text, together with the condition compiled from it. A
 * parser compiles the text through parseFormula, and isNeedCompile reports true while text exists
 * without a compiled result. setFormula discards the compiled result so that the new text gets
 * compiled again. Static and constant checks, compute and visiting all delegate to the compiled
 * condition. Identity comes from the formula kind and text, so any formula source with the same
 * kind and text is equal to this one and shares its hash.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 公式条件表达式。
 */
public class FormulaConditionExpression extends AbstractConditionExpression implements IFormulaSource
{
    private IQueryBlock                 belone;     // 所属查询块。
    private String                      groupName;  // 公式分组。
    private String                      formula;    // 条件公式。
    
    /**
     * Null until parseFormula succeeds, and null again after setFormula; compute needs it to be
     * set.
     */
    private IConditionExpression        compiledCondition; // 编译后的条件表达式实现。编译后生成的节点。
    
    /**
     * 构造器。
     * 
     * @param formula 条件公式。公式不能为null。
     */
    public FormulaConditionExpression(String formula)
    {
        if (formula == null)
            throw new IllegalArgumentException("formula");
        this.formula = formula;
    }

    /**
     * 返回公式分组。
     * 
     * @return String 分组。
     */
    public String getGroupName()
    {
        return groupName;
    }

    /**
     * 设置公式分组。
     * 
     * @param groupName 分组名称。
     */
    public void setGroupName(String groupName)
    {
        this.groupName = groupName;
    }

    @Override
    public boolean isStatic()
    {
        // Reports false before compilation, and isConstant does the same.
        return compiledCondition != null ? 
                compiledCondition.isStatic() : false;
    }

    @Override
    public boolean isConstant()
    {
        return compiledCondition != null ?
                compiledCondition.isConstant() : false;
    }

    @Override
    public String getFormula()
    {
        return formula;
    }

    /**
     * 设置条件公式。
     * 
     * @param formula 条件公式。公式不能为null。
     */
    public void setFormula(String formula)
    {
        this.formula = formula;
        this.compiledCondition = null; // 新公式需要重新编译。
    }

    @Override
    public IExpression getFormulaExpression()
    {
        return compiledCondition;
    }

    @Override
    public int getFormulaKind()
    {
        return XData.FORMULA_KIND_CONDITION;
    }

    @Override
    public <TContextData>
            boolean
            parseFormula(
                    IFormulaParser<TContextData> parser, 
                    ICompileContext<TContextData> context,
                    IMessageMonitor monitor)
    {
        // The parser's result is cast to a condition expression, so for the condition formula kind
        // the parser must return one. The result is stored even when null, and the method returns
        // true only when a compiled condition was produced.
        compiledCondition = (IConditionExpression)parser.
                parseFormula(getFormulaKind(), getFormula(), this, context, monitor);
        if (compiledCondition != null)
            return true;
        return false;
    }

    @Override
    public <TContextData> boolean isNeedCompile(ICompileContext<TContextData> context)
    {
        // True only when formula text is present and nothing has been compiled from it yet.
        if (formula != null && compiledCondition == null)
            return true;
        return false;
    }

    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor)
    {
        if (compiledCondition != null)
        {
            // The compiled condition is entered as this node's only child, and exitChild runs only
            // when enterChild accepted it.
            if (visitor.enterChild(2, this.compiledCondition, this, data, monitor))
            {
                this.compiledCondition.accept(visitor, data, monitor);
                visitor.exitChild(2, this.compiledCondition, this, data, monitor);
            }
        }
    }

    @Override
    public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException
    {
        // Delegates entirely to the compiled condition, so parseFormula must have succeeded first.
        return compiledCondition.compute(context, monitor);
    }

    public String getName()
    {
        // Both the name and the title are the raw formula text.
        return this.formula;
    }

    @Override
    public IQueryBlock getBelone()
    {
        return belone;
    }

    @Override
    public void setBelone(IQueryBlock block)
    {
        this.belone = block;
    }

    public String getTitle()
    {
        return this.getName();
    }

    @Override
    public int hashCode()
    {
        // Uses only kind and text, matching both equals overloads; the owning block and group name
        // take no part.
        return getFormulaKind() * 31 + getFormula().hashCode();
    }

    @Override
    public boolean equals(IComputable obj)
    {
        if (this == obj) return true;
        if (obj instanceof IFormulaSource)
        {
            // Any formula source, not only this class, is equal when its kind and formula text
            // match.
            if (((IFormulaSource)obj).getFormulaKind() == this.getFormulaKind() &&
                ((IFormulaSource)obj).getFormula().equals(this.formula))
            return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj instanceof IFormulaSource)
        {
            if (((IFormulaSource)obj).getFormulaKind() == this.getFormulaKind() &&
                ((IFormulaSource)obj).getFormula().equals(this.formula))
            return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public Object getRelyingKey()
    {
        return formula;
    }

    @Override
    public IFormulaSource getHead()
    {
        return this;
    }

    public boolean isDisposed()
    {
        if (this.formula == null) return true;
        return false;
    }

    @Override
    public void dispose()
    {
        // The compiled condition is disposed first; clearing formula then makes isDisposed report
        // true.
        if (compiledCondition != null)
            compiledCondition.dispose();
        formula = null;
        belone = null;
    }
    
    @Override
    public String toString()
    {
        // For the formula a>1 this gives CONDITION<"a>1">.
        return new StringBuilder("CONDITION<\"").
                append(this.getFormula()).
                    append("\">").toString();
    }
}
