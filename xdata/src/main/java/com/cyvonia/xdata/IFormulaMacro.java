/*
 * Joins IPreprocessable and ICallableDefine, so one macro object both preprocesses parameter
 * expressions and acts as a callable definition.
 */
package com.cyvonia.xdata;

public interface IFormulaMacro extends IPreprocessable, ICallableDefine{

}
