package com.cyvonia.xdata;

import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 条件表达式接口
 *
 */
public interface IConditionExpression extends IExpression, IContainerVisiable {

    /**
     * 执行计算
     * @param context 数据上下文
     * @param message 消息监视器
     * @return 结果
     * @throws ProblemException 问题异常
     */
    <TContextData> boolean computeCondition(IDataContext<TContextData> context, IMessageMonitor message) throws ProblemException;

    /**
     * 二元与
     * @param condition 另一个条件
     * @return 条件结果
     */
    IConditionExpression and(IConditionExpression condition);

    /**
     * 二元或
     * @param condition 另一个条件
     * @return 条件结果
     */
    IConditionExpression or(IConditionExpression condition);

    /**
     * 反条件
     * @return 条件结果
     */
    IConditionExpression not();

}
