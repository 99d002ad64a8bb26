package com.cyvonia.xdata;

import com.cyvonia.xlib.INamable;

/**
 * 数据表接口
 *
 */
public interface IDataTable extends INamable {

    /**
     * 获取字段数量
     * @return 字段数量
     */
    int fieldCount();

    /**
     * 获取全部字段
     * @return 字段集合
     */
    IDataField[] getFields();

    /**
     * 条件查找数据字段
     * @param name 字段名称
     * @param keyValues 键值集合
     * @return 数据字段
     */
    IDataField findFieldByCondition(String name, IDataValue[] keyValues);

}
