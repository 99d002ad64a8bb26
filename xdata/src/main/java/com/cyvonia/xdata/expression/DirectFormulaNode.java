/*
 * Formula node for a field that is read directly, optionally through a statistic. During query
 * building, doAccept registers either a plain field access or a statistic access with the builder,
 * keyed by the access info's real ID. The field identifies the node: equality combines it with the
 * statistic kind, hashing uses it alone, and getData and equalsData expose it as the node's data.
 * The title and the expression text are formed from the field and its parent entity.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.Formaters;
import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Map;

/**
 * 直接指标公式节点。
 */
public class DirectFormulaNode extends AccessableFormulaNode implements IQueryLeaf, IRelyingSource, IRelyingTarget, IFormulaNode
{
    /**
     * Must be non-null: the constructor reads its type, and hashing, titles and equality all
     * dereference it.
     */
    private final IDataField field;
    /**
     * Type captured at construction; getResultType returns it without asking the field again.
     */
    private final int fieldDataType;
    
    /**
     * 构造器。
     * 
     * @param field 数据字段实现。
     * @param accessTypes 访问数据的关联字段类型映射表。
     * @param source 公式源。
     * @param belone 所属查询块。
     */
    public DirectFormulaNode(IDataField field, Map<String, Integer> accessTypes, IFormulaSource source, IQueryBlock belone)
    {
        super(accessTypes, source, belone);
        this.field = field;
        this.fieldDataType = field.getType();
    }

    @Override
    protected <TContextData>
        void
        doAccept(IAccessInfo info, IQueryAccessBuilder<TContextData> builder,
                IQueryContext<TContextData> context, IMessageMonitor monitor)
    {
        // 无统计时直接访问字段，否则按统计方式访问。
        if (getStatisticKind() == XData.STAT_KIND_NONE)
        {
            // Plain field access, using the key values carried by the access info.
            builder.addFieldAccess(info.getRealID(), field, info.getKeyValues(), this, context, monitor);
        }
        else
        {
            // Passes the statistic kind and statistic condition held by this node along with the
            // field and the access info's key values.
            builder.addStatAccess(info.getRealID(), getStatisticKind(), getField(), getStatisticCondition(), 
                    info.getKeyValues(), this, context, monitor);
        }
    }

    @Override
    public void buildExpression(StringBuilder buffer, IDataValue[] keyValues)
    {
        // Writes the field name, qualified by its parent entity's name and the given key values,
        // into the buffer.
        Formaters.formatProperty(
                buffer, 
                this.getField().getName(), 
                this.getField().parent().getName(),
                keyValues);
    }

    /**
     * 返回字段。
     * 
     * @return IDataField 字段实现。
     */
    public IDataField getField()
    {
        return field;
    }

    @Override
    public int getResultType()
    {
        return this.fieldDataType;
    }

    @Override
    public boolean isConstant()
    {
        // 绝非常量。
        return false;
    }

    @Override
    public boolean isStatic()
    {
        // 绝非静态表达式。
        return false;
    }

    @Override
    public <TData>
        void
        accept(IContainerVisitor<TData> visitor, TData data,
                IMessageMonitor monitor)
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
        return true;
    }

    @Override
    public void setAssignSourceID(String assignSourceID)
    {
        // Always throws; this node takes no assignment source.
        throw new UnsupportedOperationException("尚不支持直接对指标赋值。");
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj instanceof DirectFormulaNode)
        {
            // Equal when the fields are equal and the statistic kinds match; the IComputable
            // overload applies the same rule.
            if (getField().equals(((DirectFormulaNode)obj).getField()) && // 字段相等。
                getStatisticKind() == ((DirectFormulaNode)obj).getStatisticKind()) return true; // 统计类型相等。
            else
                return false;
        }
        return false;
    }
    
    @Override
    public int hashCode()
    {
        // Hashes the field only, which stays consistent with equals because equal nodes always
        // have equal fields.
        return this.field.hashCode();
    }

    @Override
    protected String buildTitle()
    {
        // Example: a parent entity titled 订单 and a field with no title but named amount give
        // 订单的amount; when the parent has no title, the field part stands alone.
        StringBuilder buffer = new StringBuilder();
        String title = field.parent().getTitle();
        if (title != null) buffer.append(title).append('的');
        title = field.getTitle();
        if (title != null)
            buffer.append(title);
        else
            buffer.append(field.getName());
        return buffer.toString();
    }

    @Override
    public boolean isAssignTarget()
    {
        return false;
    }

    @Override
    public boolean equals(IComputable obj)
    {
        if(this == obj)return true;
        if (obj instanceof DirectFormulaNode)
        {
            if (getField().equals(((DirectFormulaNode)obj).getField()) && // 字段相等。
                getStatisticKind() == ((DirectFormulaNode)obj).getStatisticKind()) return true; // 统计类型相等。
            else
                return false;
        }
        return false;
    }

    @Override
    public boolean equalsData(Object data)
    {
        // Matches when the given object equals the field, which is the same object getData
        // returns.
        return this.field.equals(data);
    }

    @Override
    public Object getData()
    {
        return this.field;
    }

    @Override
    public IConditionExpression getCondition()
    {
        // This node carries no condition of its own.
        return null;
    }

    /**
     * 返回访问类型的描述；其他访问类型返回null。
     */
    @Override
    protected String getAccessKindForID()
    {
        // Only the NATIVE, STAT and ORDERLY access kinds yield text. Any other kind returns null.
        switch (getAccessKind())
        {
            case XData.ACCESS_KIND_NATIVE:
                return "NATIVE";
            case XData.ACCESS_KIND_STAT:
                // For STAT access, the statistic kind must be a valid index into
                // XData.STAT_EXPRESSIONS.
                return XData.STAT_EXPRESSIONS[getStatisticKind()];
            case XData.ACCESS_KIND_ORDERLY:
                return "ORDERLY";
        }
        return null;
    }
}
