package com.cyvonia.xdata;

/**
 * 数据过滤器
 *
 */
public interface IDataFilter {

    /**
     * 接受数据
     * @param value 数据
     * @param keyValues 键集合
     * @return 是否可以接受
     */
    boolean accept(IDataValue value, IDataValue[] keyValues);

}
