package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 数据集接口
 *
 */
public interface IDataSet extends IDisposable {

    /**
     * 获取记录数量
     * @return 记录数量
     * @throws ProblemException 问题异常
     */
    int getRecordCount() throws ProblemException;

    /**
     * 第一个记录
     * @param message 任务监视器
     * @return 是否移动到
     */
    boolean first(IMessageMonitor message);

    /**
     * 下一个记录
     * @param message 任务监视器
     * @return 是否移动到
     */
    boolean next(IMessageMonitor message);

    /**
     * 移动位置
     * @param position 位置序号
     * @param relative 是否相对位置
     * @param message 消息监视器
     * @return 是否移动成功
     */
    boolean move(int position, boolean relative, IMessageMonitor message);

    /**
     * 移动到指定值（行ID）位置
     * @param rowIDHigh 行ID的高64位
     * @param rowIDLow 行ID的低64位
     * @param message 消息监视器
     * @return 是否移动成功
     */
    boolean move(long rowIDHigh, long rowIDLow, IMessageMonitor message);

    /**
     * 获取当前位置
     * @return 当前位置序号
     */
    int getPosition();

    /**
     * 获取当前行ID的高64位
     * @return ID位置值
     */
    long getRowID_High();

    /**
     * 获取当前行ID的低64位
     * @return ID位置值
     */
    long getRowID_Low();

    /**
     * 添加记录
     * @param message 消息监视器
     * @return 是否添加成功
     */
    boolean append(IMessageMonitor message);

    /**
     * 删除记录
     * @param message 消息监视器
     * @return 是否删除成功
     */
    boolean delete(IMessageMonitor message);

    /** {@inheritDoc} */
    @Override
    void dispose();

}
