package com.cyvonia.xdata;

import com.cyvonia.xlib.IProblem;

/**
 * 编译问题接口
 *
 */
public interface ICompileProblem extends IProblem {

    /**
     * 获取起始位置
     */
    int getStartPosition();

    /**
     * 获取结束位置
     */
    int getStopPosition();

    /**
     * 获取来源公式
     * @return 公式源
     */
    IFormulaSource getSource();

}
