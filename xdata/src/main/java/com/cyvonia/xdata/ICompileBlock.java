package com.cyvonia.xdata;

/**
 * 编译块接口
 * <p>扩展接口，为编译块提供额外的支持</p>
 *
 */
public interface ICompileBlock {

    /**
     * 获取最后一次编译的编译版本
     * @return 编译版本数值
     */
    long getLastCompiled();

    /**
     * 设置最后一次编译的编译版本
     * @param lastCompiled 编译版本数值
     */
    void setLastCompiled(long lastCompiled);

}
