package com.cyvonia.xdata;

import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;

/**
 * 数据字段接口
 *
 */
public interface IDataField extends INamable, ITypable {

    /**
     * 获取所属数据表（对象）
     * @return 数据表
     */
    IDataTable parent();

    /** {@inheritDoc} */
    @Override
    String toString();

}
