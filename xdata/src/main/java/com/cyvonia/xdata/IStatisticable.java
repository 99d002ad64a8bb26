package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 统计数据设置接口</p> 
 */
public interface IStatisticable {
	
	/**
	 * @return 是否为统计对象
	 */
	boolean isStatistic();
	
	/**
	 * @return 获取字段的统计方式
	 */
	int getStatisticKind();
	
	/**
	 * @return 获取压缩条件
	 */
	IConditionExpression getStatisticCondition();
	
}
