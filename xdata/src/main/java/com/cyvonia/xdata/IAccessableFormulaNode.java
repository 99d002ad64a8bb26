package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 可访问公式节点（单一数据公式元素）接口
 *
 */
public interface IAccessableFormulaNode extends IFormulaNode, IQueryLeaf,
        IRelyingSource, IRelyingTarget, IStatisticable, IConditional, IDisposable, IAdaptable {

    /** 访问种类：原生 */
    public static final String ACCESS_KIND_NATIVE = "NATIVE"; //$NON-NLS-1$

    /** 访问种类：预定序列 */
    public static final String ACCESS_KIND_ORDERLY = "ORDERLY"; //$NON-NLS-1$

    /**
     * 获取状态
     * @return 状态
     */
    int getStatus();

    /**
     * 应用访问种类
     * @param accessKind 访问种类
     * @throws ProblemException 问题异常
     */
    void applyAccessKind(int accessKind) throws ProblemException;

    /**
     * 应用键值
     * @param keyValues 键值序列
     * @throws ProblemException 问题异常
     */
    void applyKeyValues(IDataValue[] keyValues) throws ProblemException;

    /**
     * 应用统计函数
     * @param statistic 统计函数
     * @throws ProblemException 问题异常
     */
    void applyStatistic(int statistic) throws ProblemException;

    /**
     * 应用集合修改列表
     * @param restrictions 约束器集合
     * @throws ProblemException 问题异常
     */
    void applyRestrictions(IExpression[] restrictions) throws ProblemException;

    /**
     * 应用统计附加条件
     * @param condition 附加条件
     * @throws ProblemException 问题异常
     */
    void applyStatisticCondition(IConditionExpression condition) throws ProblemException;

    /**
     * 应用异动主体
     * @param mutation 异动主体
     * @throws ProblemException 问题异常
     */
    void applyMutation(String mutation) throws ProblemException;

    /**
     * 是否已知键
     * @param key 键
     * @return 是否已知
     */
    boolean isKnownKey(String key);

    /**
     * 获取键的数据类型
     * @param key 键
     * @return 数据类型
     */
    int getKeyType(String key);

    /**
     * 获取键值
     */
    IDataValue[] getKeyValues();

    /**
     * 获取真实节点
     * @return 节点
     */
    IFormulaNode getRealNode();

    /**
     * 是否重定向
     * @return 是否重定向
     */
    boolean isRedirect();

    /**
     * 设置是否重定向
     * @param redirect 是否重定向
     */
    void setRedirect(boolean redirect);

    /**
     * 准备
     * @param context 编译上下文
     * @param monitor 消息监视器
     */
    void ready(ICompileContext<?> context, IMessageMonitor monitor);

    /**
     * 构建语句
     * @param buffer 结果缓冲区
     * @param keyValues 可用的键值序列
     */
    void buildExpression(StringBuilder buffer, IDataValue[] keyValues);

    /**
     * 接受访问
     * @param builder 构造器
     * @param context 查询上下文
     * @param monitor 消息监视器
     */
    <TContextData> void accept(IQueryAccessBuilder<TContextData> builder,
            IQueryContext<TContextData> context, IMessageMonitor monitor);

    /**
     * 设置类字段赋值的条件ID
     * @param sourceID 节点赋值条件ID
     */
    void setAssignSourceID(String sourceID);

    /**
     * 计算键值
     * @param key 键
     * @param context 数据上下文
     * @param monitor 消息监视器
     * @return 结果
     * @throws ProblemException 问题异常
     */
    <TContextData> IDataValue computeKeyValue(String key, IDataContext<TContextData> context,
            IMessageMonitor monitor) throws ProblemException;

    /**
     * 计算值
     * @param context 数据上下文
     * @param monitor 消息监视器
     * @return 计算结果
     * @throws ProblemException 问题异常
     */
    <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException;

    /**
     * 等于节点
     * @param other 其他节点
     * @return 是否等于
     */
    boolean equalsNode(IAccessableFormulaNode other);

    /**
     * 等于数据ID
     * @param data 数据
     * @return 是否等于
     */
    boolean equalsData(Object data);

    /**
     * 获取数据
     * @return 数据
     */
    Object getData();

    /**
     * 释放
     */
    void dispose();

}
