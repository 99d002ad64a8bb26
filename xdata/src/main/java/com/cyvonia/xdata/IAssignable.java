package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

/**
 * 可分配接口
 *
 */
public interface IAssignable {

    /**
     * 是否可分配
     */
    public boolean isAssignable();

    /**
     * 分配值
     * @param value 给定的值
     * @param context 数据上下文
     * @param monitor 消息监视器
     * @return 是否已经分配
     */
    <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context, IMessageMonitor monitor);

}
