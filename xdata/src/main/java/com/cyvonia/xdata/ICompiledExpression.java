package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;

/**
 * 可编译的表达式
 *
 */
public interface ICompiledExpression<TAst> extends IAdaptable, IExpression,
        IRelyingSource, IRelyingTarget, IQueryLeaf, IConditional {

    /**
     * 获取公式源
     * @return 公式源
     */
    IFormulaSource getSource();

    /**
     * 获取数据主健（可能是表名，也可能是实体名，还也可能是结构名）
     */
    @Override
    String getDataID();

    /**
     * 设置顺序号
     * @param orderNumber 顺序号
     */
    void setOrderNumber(long orderNumber);

    /**
     * 准备
     */
    void ready(ICompileContext<?> context, IMessageMonitor monitor);

    /**
     * 获取公式
     * @return 公式
     */
    String getFormulaExpression();

    /**
     * 获取描述
     * @param context 编译上下文
     * @param monitor 消息监视器
     * @return 公式语句
     */
    <TContextData> String getDescription(ICompileContext<TContextData> context, IMessageMonitor monitor);

    /**
     * 获取描述
     * @param buffer 缓冲器
     * @param context 编译上下文
     * @param monitor 消息监视器
     */
    <TContextData> void getDescription(StringBuilder buffer, ICompileContext<TContextData> context, IMessageMonitor monitor);

}
