package com.cyvonia.xdata;

/**
 * 高级语句（针对逻辑树和网络的扩展）接口
 *
 */
public interface IAdvancedStatement extends IQueryStatement, IQueryRegionContainer {

}
