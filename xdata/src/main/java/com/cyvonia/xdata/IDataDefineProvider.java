package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Collection;

/**
 * 数据定义提供者
 *
 */
public interface IDataDefineProvider<TContextData> extends IDisposable {

    /**
     * 设置条件查找数据表
     * @param name 名称
     * @param keyValues 键值集合
     * @param context 上下文数据
     * @param monitor 消息监视器
     * @return 数据表
     */
    IDataTable findTableByCondition(String name, IDataValue[] keyValues, TContextData context, IMessageMonitor monitor);

    /**
     * 条件查找数据字段
     * @param tableName 数据表名
     * @param fieldName 字段名称
     * @param keyValues 键值集合
     * @param context 上下文数据
     * @param monitor 消息监视器
     * @return 数据字段
     */
    IDataField findFieldByCondition(String tableName, String fieldName, IDataValue[] keyValues, TContextData context, IMessageMonitor monitor);

    /**
     * 查找数据定义
     * @param defineClass 定义类
     * @param nameParts 名称部分
     * @param context 上下文数据
     * @param monitor 消息监视器
     * @return 数据定义结果
     */
    <TDataDefine> TDataDefine findDataDefine(Class<TDataDefine> defineClass, Object[] nameParts, TContextData context, IMessageMonitor monitor);

    /**
     * 列举数据定义
     * @param defineClass 定义类
     * @param nameParts 名称部分
     * @param context 上下文数据
     * @param monitor 消息监视器
     * @return 数据定义列表
     */
    <TDataDefine> Collection<? extends TDataDefine> listDataDefine(Class<TDataDefine> defineClass, Object[] nameParts, TContextData context, IMessageMonitor monitor);

    /**
     * 放置（添加或覆盖）数据定义
     * @param define 数据定义
     * @param nameParts 名称部分
     * @param context 上下文数据
     * @param monitor 消息监视器
     */
    <TDataDefine> void putDataDefine(TDataDefine define, Object[] nameParts, TContextData context, IMessageMonitor monitor);

}
