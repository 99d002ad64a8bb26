package com.cyvonia.xdata;

/**
 * 公式安装器（同时包含公式编译器和解析器功能，主要执行编译期间的安装）接口
 *
 */
public interface IFormulaInstaller {

}
