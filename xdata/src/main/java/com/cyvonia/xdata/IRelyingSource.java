package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 依赖源接口</p> 
 */
public interface IRelyingSource {
	
	/**
	 * @return 依赖标识信息
	 */
	Object getRelyingKey();
	
}
