/*
 * Represents a query argument inside a formula tree and gets its value either from the argument
 * itself or from the data context. A constant argument yields its default value without any
 * context, so it can be computed while compiling. A non-constant one is read from the context by
 * the argument's name. The node has no children, so both accept overloads do nothing, and it
 * refuses assignment. Equality, result type, data ID and title all come from the wrapped argument.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 参数表达式节点。
 */
public class ArgumentFormulaNode extends AbstractFormulaNode
{
    /**
     * Wrapped argument that every method reads from, so it must be non-null from construction on.
     */
    private IQueryArgument argument;

    /**
     * 构造器。
     * 
     * @param argument 查询参数实现。参数不能为null。
     * @param source 公式源。
     * @param belone 所属查询块。
     */
    public ArgumentFormulaNode(IQueryArgument argument, IFormulaSource source, IQueryBlock belone)
    {
        super(source, belone);
        this.argument = argument;
    }

    @Override
    public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor)
            throws ProblemException
    {
        // The constant check comes first so that a null context is acceptable for constant
        // arguments.
        if (argument.isConstant()) // 如果是常量，可以直接返回默认值。
        {
            return argument.getDefaultValue();
        }
        else if (context == null) // 表达式不为常量，就必须提供数据上下文，否则就是编译错误。
        {
            // 无法在编译时期对非常量的目标进行计算。
            ProblemUtil.error(XData.PROBLEM_KIND_PROGRAM, ProblemConstants.ERROR_COMPUTE_ON_COMPILING, "无法在编译时对非常量的目标进行计算", this, this, monitor);
        }
        // Looks the value up in the argument data category by the argument's name and lets the
        // context choose the type.
        return context.getData(XData.DATA_CATEGORY_ARGUMENT, XData.DATA_TYPE_AUTO, argument.getName(), null);
    }

    @Override
    public void buildExpression(StringBuilder buffer)
    {
        buffer.append(argument.toString());
    }

    @Override
    public String getDataID()
    {
        return argument.getName();
    }

    @Override
    public int getResultType()
    {
        return argument.getType();
    }

    @Override
    public boolean isStatic()
    {
        // Reports static whether or not the argument is constant.
        return true;
    }

    @Override
    public boolean isConstant()
    {
        return argument.isConstant();
    }

    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor)
    {
    }

    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> adaptorClass)
    {
        return null;
    }

    @Override
    public boolean isAssignable()
    {
        return false;
    }

    public void setAssignSourceID(String assignSourceID)
    {
        // Always throws, in line with isAssignable returning false.
        throw new UnsupportedOperationException("参数不能被赋值。");
    }

    public <TContextData>
            void
            accept(
                    IQueryAccessBuilder<TContextData> builder,
                    ICompileContext<TContextData> context, 
                    IMessageMonitor monitor)
    {
    }

    @Override
    public String getTitle()
    {
        // For an argument named id the title is 参数id, and toString returns the same text.
        StringBuilder buffer = new StringBuilder("参数");
        buffer.append(argument.getName());
        return buffer.toString();
    }

    @Override
    public boolean equals(IComputable other)
    {
        if (this == other)
        {
            return true;
        }

        if (other instanceof ArgumentFormulaNode)
        {
            // Two nodes are equal when their wrapped arguments are equal, even if the formula
            // source or owning block passed to the constructor differ.
            return ((ArgumentFormulaNode)other).argument.equals(argument);
        }
        return false;
    }
    
    @Override
    public String toString()
    {
        return this.getTitle();
    }
}
