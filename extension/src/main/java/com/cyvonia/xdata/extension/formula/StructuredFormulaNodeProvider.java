/*
 * Resolves names in a formula to nodes during compilation. A qualified name is looked up as a
 * field of its parent entity. A bare name is tried first as an argument of the current query
 * block, then as a field of that block's default entity. Field nodes carry key-type information
 * when the define provider supports it, and each field node passes through the subclass's
 * redirectDBFieldNode before it is returned. Null means the name matched nothing.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaNodeProvider;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.expression.AbstractFormulaNode;
import com.cyvonia.xdata.expression.ArgumentFormulaNode;
import com.cyvonia.xdata.expression.DirectFormulaNode;
import com.cyvonia.xdata.extension.IExtensionDataDefineProvider;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Map;

public abstract class StructuredFormulaNodeProvider<TContextData> implements IFormulaNodeProvider<TContextData> {
    
    
    @Override
    public IFormulaNode findNodeByName(String parentName, String nodeName, IFormulaSource formula, ICompileContext<TContextData> context, IMessageMonitor monitor) {
        // A non-null parentName means an entity-qualified reference: for a.b, field b is looked up
        // on entity a and no argument lookup is made.
        if (parentName != null) {
            return findDBField(parentName, nodeName, formula, context, monitor);
        } else {
            IFormulaNode result = findArgument(nodeName, formula, context, monitor);
            if (result == null) {
                // Arguments take precedence: a name that is both a block argument and a field of
                // the default entity resolves to the argument. Without a PROPERTY_DEFAULT_ENTITY
                // on the block, an unmatched name stays null.
                String defaultEntityName = (String) context.getCurrentBlock().getProperty(XData.PROPERTY_DEFAULT_ENTITY);
                if (defaultEntityName != null) {
                    result = findDBField(defaultEntityName, nodeName, formula, context, monitor);
                }
            }
            return result;
        }
    }
    
    protected IFormulaNode findDBField(String entityName, String dataFieldName, IFormulaSource formula, ICompileContext<TContextData> context, IMessageMonitor monitor) {
        IDataDefineProvider<TContextData> defineProvider = context.getDefineProvider();
        // A missing field ends the lookup with null, before any key-type query or node creation.
        IDataField field = defineProvider.findFieldByCondition(dataFieldName, entityName, null, context.getContextData(), monitor);
        if (field == null) {
            return null;
        }
        Map<String, Integer> keyTypes = null;
        // Key types are available only from an IExtensionDataDefineProvider. Otherwise keyTypes
        // stays null, a debug message records this, and the node is still created.
        if (defineProvider instanceof IExtensionDataDefineProvider) {
            keyTypes = ((IExtensionDataDefineProvider<TContextData>)defineProvider).findKeyTypesByCondition(entityName, null, context.getContextData(), monitor);
        } else {
            monitor.debug(0, new StringBuilder("无法为数据节点\"").append(entityName).append(".").append(dataFieldName).append("\"找到相应的维度类型信息").toString(), this);
        }
        // 创建表达式中的直接字段引用节点
        final AbstractFormulaNode dfn = createDirectFormulaNode(field, keyTypes, formula, context);
        // 由子类重定向字段引用节点
        return redirectDBFieldNode(dfn, formula, context, monitor);
    }
    
    /**
     * 创建直接字段引用节点，可重写以构造特定实现
     */
    protected AbstractFormulaNode createDirectFormulaNode(IDataField dataField, Map<String, Integer> keyTypes, IFormulaSource formula, ICompileContext<TContextData> context) {
        return new DirectFormulaNode(dataField, keyTypes, formula, context.getCurrentBlock());
    }
    
    /**
     * Receives the newly built direct field node and returns the node actually used in the
     * formula; returning dfn unchanged keeps the direct reference.
     */
    protected abstract AbstractFormulaNode redirectDBFieldNode(AbstractFormulaNode dfn, IFormulaSource formula, ICompileContext<TContextData> context, IMessageMonitor monitor);
    
    protected IFormulaNode findArgument(String argumentName, IFormulaSource formula, ICompileContext<TContextData> context, IMessageMonitor monitor) {
        IQueryBlock block = context.getCurrentBlock();
        IQueryArgument argu = null;
        // 尝试获取参数
        argu = block.getArgument(argumentName);
        if (argu == null) {
            // 尝试获取维度
            block.getKey(argumentName);
        }
        // A node is made only when the block has an argument of this name; returning null lets
        // findNodeByName fall back to the default entity.
        if (argu != null) {
            return createArgumentFormulaNode(argu, formula, context);
        }
        return null;
    }
    
    /**
     * 可根据情况重写并结合上下文信息创建变量节点
     */
    protected ArgumentFormulaNode createArgumentFormulaNode(IQueryArgument argu, IFormulaSource formula, ICompileContext<TContextData> context) {
        // The node is bound to the block that is current while the formula is being compiled.
        return new ArgumentFormulaNode(argu, formula, context.getCurrentBlock());
    }
    
}
