package com.cyvonia.xdata;

import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IDisposable;

/**
 * 表达式（元素）公用接口
 * 
 */
public interface IExpression extends IComputable, IAssignable, IContainerVisiable, IDisposable {

    /** 检查是否常量 */
    public boolean isConstant();

    /** 是否静态计算 */
    public boolean isStatic();

    /** 获取计算结果类型 */
    public int getResultType();

}
