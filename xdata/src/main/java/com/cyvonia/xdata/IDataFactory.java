package com.cyvonia.xdata;

import com.cyvonia.xlib.IComparator;

/**
 * 数据工厂接口
 *
 */
public interface IDataFactory {

    /**
     * 是否可分配
     * @param to 分配目的
     * @param from 分配来源
     * @return 是否可分配
     */
    boolean isAssignable(int to, int from);

    /**
     * 比较
     * @param left 左值
     * @param right 右值
     * @return 比较差异
     */
    double compare(IDataValue left, IDataValue right);

    /**
     * 转换值类型
     * @param dataValue 数据值
     * @param toType 目标值类型
     * @return 转换后的结果
     */
    IDataValue convert(IDataValue dataValue, int toType);

    /**
     * 转换为字符串
     * @param dataValue 数据值
     * @return 字符串
     */
    String toString(IDataValue dataValue);

    /**
     * 转换为字符串
     * @param dataValue 数据值
     * @param buffer 字符串缓冲区
     */
    void toString(IDataValue dataValue, StringBuilder buffer);

    /**
     * 修正值
     * @param dataType 数据类型
     * @param value 数据值
     * @return 修正后的数据值
     */
    Object fixValue(int dataType, Object value);

    /**
     * 创建空值，带有类型信息的
     * @param name 名字
     * @param dataType 数据类型
     * @return 数据值
     */
    IDataValue getNull(String name, int dataType);

    /**
     * 创建未定义值
     * @param name 名字
     * @return 数据值
     */
    IDataValue getUndefined(String name);

    /**
     * 创建未定义值，带有类型信息的
     * @param name 名字
     * @param dataType 数据类型
     * @return 数据值
     */
    IDataValue getUndefined(String name, int dataType);

    /**
     * 创建数据值
     * @param name 名字
     * @param dataType 数据类型
     * @param data 数据
     * @return 数据值
     */
    IDataValue getValue(String name, int dataType, Object data);

    /**
     * 创建数据值
     * @param name 名字
     * @param dataType 数据类型
     * @param data 数据
     * @param comparator 比较器
     * @return 数据值
     */
    IDataValue getValue(String name, int dataType, Object data, IComparator<Object> comparator);

    /**
     * 创建数据值数组
     * @param name 名字
     * @param dataType 数据类型
     * @param datas 数据序列
     * @return 数据值
     */
    IDataValue getArray(String name, int dataType, Object[] datas);

    /**
     * 创建数据值数组
     * @param name 名字
     * @param dataType 数据类型
     * @param datas 数据序列
     * @param comparator 比较器
     * @return 数据值
     */
    IDataValue getArray(String name, int dataType, Object[] datas, IComparator<Object> comparator);

    /**
     * 获取偏移的数据值
     * @param name 名字
     * @param dataType 数据类型
     * @param data 数据
     * @return 数据值
     */
    IDataValue getOffset(String name, int dataType, Object data);

    /**
     * 获取偏移的数据值
     * @param name 名字
     * @param dataType 数据类型
     * @param data 数据
     * @param comparator 比较器
     * @return 数据值
     */
    IDataValue getOffset(String name, int dataType, Object data, IComparator<Object> comparator);

    /**
     * 获取自定义值
     * @param name 名字
     * @param dataType 数据类型
     * @param data 数据
     * @param kind 自定义种类编号
     * @return 数据值
     */
    IDataValue getCustom(String name, int dataType, Object data, int kind);

    /**
     * 获取自定义值
     * @param name 名字
     * @param dataType 数据类型
     * @param data 数据
     * @param kind 自定义种类编号
     * @param comparator 比较器
     * @return 数据值
     */
    IDataValue getCustom(String name, int dataType, Object data, int kind, IComparator<Object> comparator);

}
