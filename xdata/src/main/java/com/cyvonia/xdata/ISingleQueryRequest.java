/*
 * Query request holding one statement, readable and replaceable, plus one result.
 */
package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 单表查询请求</p> 
 */
public interface ISingleQueryRequest extends IQueryRequest {
	
	IQueryStatement getStatement();

	void setStatement(IQueryStatement statement);
	
	/**
	 * @return 查询结果
	 */
	IQueryResult getResult();
	
}
