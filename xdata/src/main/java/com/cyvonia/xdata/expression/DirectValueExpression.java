/*
 * Value expression for an entity property addressed by name, with optional entity key values. The
 * property, entity and keys are formatted once into an expression text. That text is the access ID
 * when registering with the query builder, and the key for reading and assigning through
 * QueryUtil. The field definition is resolved lazily from the define provider and cached. accept
 * needs that definition and reports a problem when it cannot be found. Result type and equality
 * depend on whether the field has been resolved yet.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.Formaters;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 直接属性值表达式。
 */
public class DirectValueExpression extends AbstractValueExpression implements IExpression, IQueryLeaf
{
    /**
     * Owning block, returned by getBelone and cleared by dispose.
     */
    private IQueryBlock belone;     // 所属查询块。
    private String propertyName;    // 指标属性名。
    private final String entityName;      // 实体名称。
    private IDataValue[] keyValues;  // 实体主键值。
    private IDataField dataField;
    private String strExp; // 缓存的表达式文本，避免重复生成。
    /**
     * Stays 0 until setOrderNumber is called.
     */
    private long orderNumber;
 
    /**
     * 构造器。
     * 
     * @param belone 所属查询块。
     * @param propertyName 直接属性名。
     * @param entityName 直接属性所属实体名称。
     */
    public DirectValueExpression(IQueryBlock belone, String propertyName, String entityName)
    {
        this(belone, propertyName, entityName, null);
    }

    /**
     * 构造器。
     * 
     * @param belone 所属查询块。
     * @param propertyName 直接属性名。
     * @param entityName 直接属性名所属的实体名称。
     * @param keyValues 直接属性所属的实体关联主键值。
     */
    public DirectValueExpression(IQueryBlock belone, String propertyName, String entityName, IDataValue[] keyValues)
    {
        // A property name is required because it forms the expression text, and a null name is
        // later what isDisposed uses to mark disposal.
        if (propertyName == null)
            throw new IllegalArgumentException("propertyName");
        this.belone = belone;
        this.propertyName = propertyName;
        this.entityName = entityName;
        this.keyValues = keyValues;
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

    /**
     * 获取直接指标所表示的字段实现。
     * 
     * @param <TContextData> 上下文数据类型。
     * 
     * @param defineProvider 定义提供者。定义提供者不能为null。
     * @param contextData 上下文数据。
     * @param monitor 监视器，对编译问题的通知。监视器可以为null。
     * @return IDataField 数据字段定义实现。
     */
    public <TContextData>
            IDataField
            getDataField(
                    IDataDefineProvider<TContextData> defineProvider,
                    TContextData contextData,
                    IMessageMonitor monitor)
    {
        // Only a successful lookup is cached, so a null result is retried on the next call; once
        // cached, any later provider or context data passed in is ignored.
        if (dataField == null)
            this.dataField = defineProvider.findFieldByCondition(propertyName, entityName, keyValues, contextData, monitor);
        return dataField;
    }

    @Override
    public <TContextData>
            void
            accept(
                    IQueryAccessBuilder<TContextData> builder,
                    IQueryContext<TContextData> context,
                    IMessageMonitor monitor)
    {
        IDataField field = getDataField(context.getDataDefineProvider(), context.getContextData(), monitor);
        // Resolving the field here also fills the cache that getResultType reads. On success, the
        // expression text becomes the access ID; otherwise ERROR_FIELD_DEFINE_MISS is reported
        // with the entity and property names.
        if (field != null)
            builder.addFieldAccess(getExpression(), field, keyValues, this, context, monitor);
        else
            // 无法找到实体属性[{0}.{1}]的数据定义
            ProblemUtil.error(XData.PROBLEM_KIND_INITIALIZE, ProblemConstants.ERROR_FIELD_DEFINE_MISS, 
                    "无法找到实体属性["+entityName+"."+propertyName+"]的数据定义", this, builder, monitor);
    }

    @Override
    public int getResultType()
    {
        // Returns 0 until the field has been resolved by getDataField or accept.
        if (this.dataField != null) return this.dataField.getType();
        return 0;
    }

    private String getExpression()
    {
        if (strExp == null)
        {
            // Formatted on first use and reused afterwards, including by compute, assign and
            // equals.
            strExp = Formaters.formatProperty(propertyName, entityName, keyValues);
        }
        return strExp;
    }

    @Override
    public <TContextData>
            IDataValue
            compute(
                    IDataContext<TContextData> context, 
                    IMessageMonitor monitor)
                throws ProblemException
    {
        // The same expression text is passed as both arguments of QueryUtil.getResultValue.
        return QueryUtil.getResultValue(getExpression(), getExpression(), context, monitor);
    }

    @Override
    public <TContextData>
            boolean
            assign(
                    IDataValue value,
                    IDataContext<TContextData> context,
                    IMessageMonitor monitor)
    {
        // Writes through QueryUtil using the same text that compute reads from, and returns
        // whatever assignValue reports.
        return QueryUtil.assignValue(getExpression(), value, context, monitor);
    }

    @Override
    public boolean isAssignable()
    {
        return true;
    }

    @Override
    public IQueryBlock getBelone()
    {
        return belone;
    }

    @Override
    public long getOrderNumber()
    {
        return orderNumber;
    }

    /**
     * 设置指定节点的顺序编号。
     * 
     * @param order 顺序编号。
     */
    public void setOrderNumber(long order)
    {
        this.orderNumber = order;
    }

    @Override
    public boolean equals(IComputable obj)
    {
        if (this == obj) return true;
        if (obj instanceof DirectValueExpression)
        {
            // Equality rests on the resolved fields. Two nodes whose fields are both unresolved
            // compare by their expression text.
            IDataField itsfield = ((DirectValueExpression)obj).dataField;
            // Example: two unresolved nodes for the same property and entity compare by text and
            // are equal, but if only one of them has resolved its field the result is false.
            if (itsfield == null && this.dataField == null)
                return getExpression().equals(((DirectValueExpression)obj).getExpression());
            if (itsfield != null && itsfield.equals(this.dataField))
                return true;
            else
                return false;
        }
        return false;
    }

    public boolean isDisposed()
    {
        if (this.propertyName == null) return true;
        return false;
    }

    @Override
    public void dispose()
    {
        // Clearing propertyName marks the node disposed; entityName is final and keeps its value.
        this.belone = null;
        this.keyValues = null;
        this.dataField = null;
        this.strExp = null;
        this.propertyName = null;
    }

    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> adaptorClass)
    {
        return null;
    }

}
