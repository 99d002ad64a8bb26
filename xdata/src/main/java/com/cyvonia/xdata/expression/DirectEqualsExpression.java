/*
 * Tests whether a directly addressed entity property equals a fixed value. The property name,
 * entity name and optional key values are formatted once into a cached expression text. That text
 * is used to fetch the current value from the data context through QueryUtil. compute compares the
 * fetched value with the stored one and returns TRUE or FALSE, and a missing value takes part as
 * NULL. The node is a leaf, never static or constant, and counts as disposed once its value is
 * cleared.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.Formaters;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.util.DataUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 直接等于条件表达式。
 */
public class DirectEqualsExpression extends AbstractConditionExpression implements IExpression
{
    private String propertyName;   // 指标属性名。
    private String entityName;     // 实体名称。
    private IDataValue[] keyValues; // 实体主键值。
    private IDataValue value;      // 属性直接等于值。
    /**
     * Lazily built by getDirectExpression; serves both as the lookup text passed to QueryUtil and
     * as the basis for equality.
     */
    private String strDirectExp;

    /**
     * 构造器。
     * 
     * @param value 属性等于该值。属性值不能为null。
     * @param propertyName 直接属性名。
     * @param entityName 直接属性所属实体名称。
     */
    public DirectEqualsExpression(IDataValue value, String propertyName, String entityName)
    {
        this(value, propertyName, entityName, null);
    }
    
    /**
     * 构造器。
     * 
     * @param value 属性等于该值。属性值不能为null。
     * @param propertyName 直接属性名。
     * @param entityName 直接属性所属实体名称。
     * 
     * @param keyValues 直接属性所属实体的关联主键值。
     */
    public DirectEqualsExpression(IDataValue value, String propertyName, String entityName, IDataValue[] keyValues)
    {
        // Rejected here because compute, compare and isDisposed all rely on value being non-null
        // until dispose.
        if (value == null)
            throw new IllegalArgumentException("value");
        this.value = value;
        this.propertyName = propertyName;
        this.entityName = entityName;
        this.keyValues = keyValues;
    }
    
    @Override
    public boolean isStatic()
    {
        // 绝非静态表达式。
        return false;
    }

    @Override
    public boolean isConstant()
    {
        // 绝非常量。
        return false;
    }

    /**
     * 返回直接属性名称。
     * 
     * @return String 直接属性名称。
     */
    public String getPropertyName()
    {
        return propertyName;
    }

    /**
     * 返回直接属性所属的实体名称。
     * 
     * @return String 实体名称。
     */
    public String getEntityName()
    {
        return entityName;
    }

    /**
     * 返回直接属性所属实体的关联主键值。
     * 
     * @return IDataValue[] 关联主键值。
     */
    public IDataValue[] getKeyValues()
    {
        return keyValues;
    }
    
    private String getDirectExpression()
    {
        if (strDirectExp == null)
        {
            // Formatted only on first use, so later calls reuse the same string.
            strDirectExp = Formaters.formatProperty(propertyName, entityName, keyValues);
        }
        return strDirectExp;
    }

    @Override
    public <TContextData>
            IDataValue
            compute(
                    IDataContext<TContextData> context, 
                    IMessageMonitor monitor)
                throws ProblemException
    {
        // 计算表达式的值。
        IDataValue directValue = QueryUtil.getResultValue(getDirectExpression(), getDirectExpression(), context, monitor);
        if (directValue == null) directValue = IDataValue.NULL; // 没有结果时以空值参与比较。
        // The test is decided by compare, so a subclass can change what counts as equal by
        // overriding it.
        return compare(directValue, value) ? IDataValue.TRUE : IDataValue.FALSE;
    }

    /**
     * 比较两个值是否相等。
     * 
     * @param value1 对比值1。
     * @param value2 对比值2。
     * @return boolean 返回true表示相等；否则不等。
     */
    protected boolean compare(IDataValue value1, IDataValue value2)
    {
        // Uses the value's own compare ordering, so values that order as equal match even when
        // they are distinct objects.
        return value1.compare(value2) == 0;
    }
    
    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor)
    {
        // 这是一个叶子节点，没有公式节点子节点。
    }
    
    /**
     * 返回等于值。
     * 
     * @return IDataValue 值实现。
     */
    public IDataValue getValue()
    {
        return value;
    }

    @Override
    public boolean equals(IComputable obj)
    {
        if (this == obj) return true;
        if (obj instanceof DirectEqualsExpression)
        {
            // Equal only when the formatted property text matches and the values are equal by
            // DataUtil.equals; key values count only through that text.
            if (((DirectEqualsExpression)obj).getDirectExpression().equals(getDirectExpression()) && // 必须是相等的直接属性。
                DataUtil.equals(value, ((DirectEqualsExpression)obj).value)) // 直接等于值也必须相等。
                return true;
            else
                return false;
        }
        return false;
    }

    @Override
    public void dispose()
    {
        // After this, value is null, which is exactly what isDisposed tests.
        if (keyValues != null) keyValues = null;
        this.value = null;
    }

    public boolean isDisposed()
    {
        if (value == null) return true;
        return false;
    }
}
