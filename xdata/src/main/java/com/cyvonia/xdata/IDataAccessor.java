package com.cyvonia.xdata;

/**
 * 数据访问者（生成者）接口
 *
 */
public interface IDataAccessor {

    /**
     * 获取主表
     * @return 数据表
     */
    IDataTable getPrimaryTable();

    /**
     * 获取访问涉及的数据表
     * @return 数据表集合
     */
    IDataTable[] getTables();

    /**
     * 获取键值
     * <p>某些访问器（隔离器）可能会预设部分键值</p>
     * @return 键值集合
     */
    IDataValue getKeyValues();

    /**
     * 连接数据表
     * @param joinType 连接方式
     * @param table 被连接数据表
     * @param joinCondition 连接条件
     * @param context 编译上下文
     */
    <TContextData> void join(int joinType, IDataTable table, IConditionExpression joinCondition, ICompileContext<TContextData> context);

    /**
     * 访问数据
     * @param context 查询上下文
     * @param message 任务监视器
     * @return 查询结果
     */
    <TContextData> IQueryResult access(IQueryContext<TContextData> context, IQueryMonitor message);

}
