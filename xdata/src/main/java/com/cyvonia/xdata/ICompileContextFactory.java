package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

/**
 * 编译上下文对象厂接口
 *
 */
public interface ICompileContextFactory {

    /**
     * 创建编译上下文对象
     * @param contextDataClass 上下文数据类
     * @param monitor 消息监视器
     * @return 创建的对象
     */
    <TContextData> ICompileContext<TContextData> create(Class<TContextData> contextDataClass, IMessageMonitor monitor);

}
