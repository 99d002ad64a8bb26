package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 数据提供者接口
 *
 */
public interface IDataProvider extends IAdaptable {

    /**
     * 只读标记
     */
    public static final int FLAG_READONLY = 0x0001;

    /**
     * 是否只读
     */
    boolean isReadOnly();

    /**
     * 获取数据值
     * @param message 消息监视器
     * @return 数据值
     */
    IDataValue getValue(IMessageMonitor message) throws ProblemException;

}
