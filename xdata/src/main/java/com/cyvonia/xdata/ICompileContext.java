package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;
import java.util.Queue;

/**
 * 编译上下文接口
 *
 * @param <TContextData> 上下文数据类型
 */
public interface ICompileContext<TContextData> extends IDisposable {

    /**
     * 获取域
     * @return 域
     */
    String getDomain();

    /**
     * 创建查询语句
     * @param name 名字
     * @param domain 域
     * @return 查询语句
     */
    IQueryStatement newQueryStatement(String name, String domain);

    /**
     * 获取当前编译块
     */
    IQueryBlock getCurrentBlock();

    /**
     * 开始编译块
     * @param block 目标编译块
     */
    void beginCompileBlock(IQueryBlock block);

    /**
     * 结束编译块
     * @param block 编译块
     */
    void endCompileBlock(IQueryBlock block);

    /**
     * 应用条件
     * @param condition 条件
     */
    void enterCondition(IConditionExpression condition);

    /**
     * 退出条件
     * @param condition 条件
     */
    void exitCondition(IConditionExpression condition);

    /**
     * 获取当前条件集合
     */
    IConditionExpression getCurrentConditions();

    /**
     * 记录错误
     * @param error 错误信息
     * @return 是否在达到阈值时中断处理
     */
    boolean error(ICompileProblem error);

    /**
     * 记录警告
     * @param warn 警告信息
     * @return 是否在达到阈值时中断处理
     */
    boolean warn(ICompileProblem warn);

    /**
     * 获取错误数量
     */
    int getErrorCount();

    /**
     * 获取警告数量
     */
    int getWarningCount();

    /**
     * 获取问题序列
     */
    List<ICompileProblem> getProblems();

    /**
     * 获取第一个编译错误问题
     * @return 问题对象
     */
    ICompileProblem getFirstCompileError();

    /**
     * 是否存在编译错误
     * @return 是否存在编译错误
     */
    boolean hasCompileError();

    /**
     * 清除所有信息
     */
    void clear();

    /**
     * 复位
     * @param keepProblems 是否保留问题集
     */
    void reset(boolean keepProblems);

    /**
     * 获取数据定义提供者
     * @return 数据定义提供者
     */
    IDataDefineProvider<TContextData> getDefineProvider();

    /**
     * 设置数据定义提供者
     * @param defineProvider 数据定义提供者
     */
    void setDefineProvider(IDataDefineProvider<TContextData> defineProvider);

    /**
     * 获取公式节点提供者
     * @return 公式节点提供者
     */
    IFormulaNodeProvider<TContextData> getFormulaNodeProvider();

    /**
     * 设置公式节点提供者
     * @param formulaNodeProvider 公式节点提供者
     */
    void setFormulaNodeProvider(IFormulaNodeProvider<TContextData> formulaNodeProvider);

    /**
     * 设置消息监视器
     * @param monitor 消息监视器
     */
    void setMonitor(IMessageMonitor monitor);

    /**
     * 获取上下文数据
     * @return 临时上下文数据
     */
    TContextData getContextData();

    /**
     * 设置上下文数据
     * @param contextData 临时上下文数据
     */
    void setContextData(TContextData contextData);

    /**
     * 获取编译池
     * @return 编译公式池
     */
    Queue<IFormulaSource> getCompilingFormulas();

    /**
     * 获取编译期安装池
     * @return 编译期安装器池
     */
    Queue<IFormulaInstaller> getCompilingInstallers();

    /**
     * 获取性能优化器
     * @return 性能优化器
     */
    IPerformanceOptimizer getPerformanceOptimizer();

    /**
     * 获得数据工厂
     * @return 数据工厂
     */
    IDataFactory getDataFactory();

    /** 获取状态编号 */
    long getStatusVersion();

    /** 废除当前状态 */
    void invalidStatus();

}
