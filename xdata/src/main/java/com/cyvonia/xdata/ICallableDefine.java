package com.cyvonia.xdata;

import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.INamable;

/**
 * 可调用定义接口
 *
 */
public interface ICallableDefine extends INamable, IAdaptable {

    /**
     * 获取说明
     */
    String getDescription();

    /**
     * 是否无限参数
     */
    boolean isInfiniteParamters();

    /**
     * 是否已经废弃
     */
    boolean isDeprecated();

    /**
     * 获取参数数量
     */
    int getParameterCount();

    /**
     * 获取参数说明
     * @param index 参数序号
     * @return 参数说明项
     */
    IFormulaFunction.IParameter getParameter(int index);

    /**
     * 获取参数表
     * @return 说明数组
     */
    IFormulaFunction.IParameter[] getParameterList();

    /**
     * 是否静态可调用
     */
    boolean isStatic();

    /**
     * 是否有状态可调用
     */
    boolean isStateful();

    /**
     * 获取返回结果类型
     */
    int getResultType();

}
