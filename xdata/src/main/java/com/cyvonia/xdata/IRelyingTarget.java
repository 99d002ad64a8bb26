package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 依赖目标接口</p> 
 */
public interface IRelyingTarget {
	
	/**
	 * @return 依赖任务名称
	 */
	Object getRelyingKey();
	
	/**
	 * @return 获取任务对应的数据ID
	 */
	String getDataID();
	
}
