package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 结果数据提供者</p> 
 */
public interface IResultDataProvider extends IDataProvider {
	
	/**
	 * @return 获取结果ID
	 */
	String getValueID();
	
	/**
	 * @return 获取动态编号
	 */
	long getOrderNumber();

}
