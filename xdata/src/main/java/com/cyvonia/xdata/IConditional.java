package com.cyvonia.xdata;

/**
 * 条件保持者接口
 *
 */
public interface IConditional {

    /**
     * 获取条件
     */
    IConditionExpression getCondition();

}
