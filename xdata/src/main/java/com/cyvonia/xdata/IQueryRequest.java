/*
 * Bundles what one query run needs: its statements, their results, key and argument values, and
 * paging. Values are assigned one at a time as IDataValue objects, without a separate name
 * parameter, and are read back as maps keyed by String.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Map;
import java.util.Set;

/**
 * Statements are read from getStatements, and putResult and getResult pair each statement object
 * with its IQueryResult; IMultiQueryRequest adds access by position on top of this.
 */
public interface IQueryRequest extends IContainerVisiable, IDisposable{
	
	/**
	 * 获取查询语句列表。获取的查询语句的原始集合，不允许修改。
	 */
	IQueryStatement[] getStatements();
	
	/**
	 * 放置查询语句的执行结果，任何执行器在获取到查询语句的执行结果后均应调用该方法，以便通知请求者。
	 * <br>该方法可重复调用，或用于更新原有结果。
	 */
	boolean putResult(IQueryStatement statement, IQueryResult result);
	
	/**
	 * 获取查询语句的执行结果
	 */
	IQueryResult getResult(IQueryStatement statement);
	
	/**
	 * 指定查询请求的查询关键字值
	 */
	void assignKeyValue(IDataValue value);
	
	/**
	 * 检测查询请求中未指定的查询关键字
	 */
	Set<IQueryKey> examineKeyValues(IMessageMonitor m);

	/**
	 * 获取所有指定的查询关键字值
	 */
	Map<String, IDataValue> getKeyValues();
	
	/**
	 * 指定查询请求的查询参数值
	 */
	void assignArguementValue(IDataValue value);

	/**
	 * 检测查询请求中未指定的查询参数
	 */
	Set<IQueryArgument> examineArguementValues(IMessageMonitor m);

	/**
	 * 获取所有指定的查询参数值
	 */
	Map<String, IDataValue> getArguementValues();

	/**
	 * 设置查询请求的分页参数
	 * @param pageSize 分页大小，-1表示不分页，分页大小为0，表示只统计记录个数。
	 * @param pageIndex 分页的页码索引
	 * @param countTotal 是否统计记录个数(如果分页大小为0，总是统计记录个数)
	 */
	void setPaging(int pageSize, int pageIndex, boolean countTotal);
	
	/**
	 * 获取查询请求的分页大小
	 */
	int getPageSize();
	
	/**
	 * 获取查询请求的分页索引
	 */
	int getPageIndex();
	
	/**
	 * 获取查询请求的分页统计标志
	 */
	boolean isCountTotal();
	
	void dispose();
}
