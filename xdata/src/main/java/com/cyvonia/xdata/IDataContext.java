package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IPropertyHolder;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.Collection;
import java.util.List;

/**
 * 数据上下文接口
 *
 */
public interface IDataContext<TContextData> extends IPropertyHolder<Object>, IDisposable, IAdaptable {

    /** 获取上下文数据 */
    TContextData getContextData();

    /** 设置上下文数据 */
    void setContextData(TContextData contextData);

    /** 获取数据工厂 */
    IDataFactory getDataFactory();

    /**
     * 设置数据工厂
     * @param dataFactory 数据工厂
     */
    void setDataFactory(IDataFactory dataFactory);

    /** 获取数据缓存 */
    List<IDataValue> getDataBuffer();

    /**
     * 设置数据缓存
     * @param dataBuffer 数据缓存
     */
    void setDataBuffer(List<IDataValue> dataBuffer);

    /**
     * 添加重定向
     * @param sourceID 源数据ID
     * @param targetID 目标数据ID
     */
    void addDataRedirect(String sourceID, String targetID);

    /**
     * 获取真实数据ID
     * @param id 数据ID
     * @return 真实ID
     */
    String getRedirectedID(String id);

    /**
     * 获取数据
     * @param kind 类别（单项/序列）
     * @param flags 标记
     * @param id 主健ID
     * @param keyValues 键值集合
     * @param data 返回数据缓冲区
     * @return 数据值
     * @throws ProblemException 问题异常
     */
    IDataValue getData(int kind, int flags, String id, IDataValue[] keyValues, Object... data)
            throws ProblemException;

    /**
     * 获取数据
     * @param kind 类别（单项/序列）
     * @param flags 标记
     * @param id 主健ID
     * @param keyValues 键值集合
     * @param data 返回数据缓冲区
     * @return 数据值序列
     * @throws ProblemException 问题异常
     */
    IDataValue[] getDatas(int kind, int flags, String id, IDataValue[] keyValues, Object... data)
            throws ProblemException;

    /**
     * 收集数据
     * @param collected 收集缓冲区
     * @param kind 类别
     * @param id 主健ID
     * @param filter 筛选器
     * @throws ProblemException 问题异常
     */
    void collectData(Collection<IDataValue> collected, int kind, String id, IDataFilter filter) throws ProblemException;

    /**
     * 收集数据
     * @param collected 收集缓冲区
     * @param kind 类别
     * @param keyValues 键值
     * @param filter 筛选器
     * @throws ProblemException 问题异常
     */
    void collectData(Collection<IDataValue> collected, int kind, IDataValue[] keyValues, IDataFilter filter)
            throws ProblemException;

    /**
     * 添加数据
     * <p>无法添加未命名的数据值，也无法添加重复命名的数据值</p>
     * @param index 键序号
     * @param value 数据值
     * @param others 其余的值
     * @return 是否成功添加
     */
    boolean addData(int index, IDataValue value, IDataValue[] others);

    /**
     * 更改（放置）数据
     * <p>如果已存在命名相同的数据值，则放置（替换）失败</p>
     * @param index 键序号
     * @param value 数据值
     * @param others 其余的值
     * @return 被替换（置换）的数据值
     */
    IDataValue[] putData(int index, IDataValue value, IDataValue[] others);

    /**
     * 添加结果值
     * <p>结果值区没有序列值，结果值通过序数和参考ID来区分</p>
     * @param value 数据值（命名需要带有函数序号）
     * @param values 其余的值
     * @param monitor 消息监视器
     * @return 是否成功添加
     */
    boolean addResultValue(IDataValue value, IDataValue[] values, IMessageMonitor monitor);

    /**
     * 放置结果值
     * <p>如果已存在命名相同的数据值，则放置（替换）失败</p>
     * @param value 结果值
     * @param values 其余的值
     * @param monitor 消息监视器
     * @return 被替换（置换）的数据值
     */
    IDataValue[] setResultValue(IDataValue value, IDataValue[] values, IMessageMonitor monitor);

    /**
     * 计算结果值
     * <p>如果计算成功，会自动将计算的结果放置到上下文中</p>
     * @param name 公式的函数序号
     * @param values 其余的值
     * @param monitor 消息监视器
     * @return 计算的结果值
     */
    IDataValue computeResultValue(String name, IDataValue[] values, IMessageMonitor monitor);

    /**
     * 清除结果值
     * <p>名称、参考ID和附加索引系列，都为空或者null会清除所有结果值</p>
     * <p>名称未空或null会忽略其他三个条件，清除所有的结果值</p>
     * <p>参考ID为空或null会忽略附加索引条件（使用剩下两个条件，清除相同名称、不同参考ID的结果值）</p>
     * <p>附加索引集合的序号若有小于0的，则忽略该参数</p>
     * <p>附加索引集合的数量赤小于有效的序号，则假设有效的序号剩下的参数连续，并为0</p>
     * @param values 其余的值
     */
    void clearResultValue(IDataValue[] values);

    /**
     * 新建子区域
     * @param regionID 子区域ID
     * @return 子数据上下文
     */
    IDataContext<TContextData> newSubContext(String regionID);

    /**
     * 获取子区域上下文
     * @param regionID 区域ID
     * @return 子数据上下文
     */
    IDataContext<TContextData> getSubContext(String regionID);

    /**
     * 获取父区域上下文
     * @return 父数据上下文
     */
    IDataContext<TContextData> parent();

    /**
     * 获取根上下文
     * <p>向上循环父区域，直到父区域为空的时候停止检索</p>
     * @return 根上下文
     */
    IDataContext<TContextData> root();

    /**
     * 清除所有子区域
     */
    void clearSubContexts();

    /**
     * 清除数据
     * @param clearFlags 清除标志
     */
    void clearData(int clearFlags);

    /**
     * 清除非限定数据
     * @param clearFlags 清除标志
     */
    void clearDataWithout(int clearFlags);

    /**
     * 清除所有数据
     */
    void clearAllData();

}
