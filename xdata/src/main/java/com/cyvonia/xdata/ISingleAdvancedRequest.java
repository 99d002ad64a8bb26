/*
 * Single-table query request whose statement is an advanced statement, with results reachable by
 * region index.
 */
package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 单体高级查询请求</p> 
 */
public interface ISingleAdvancedRequest extends ISingleQueryRequest, IAdvancedRequest {
	
	/**
	 * Narrows the statement type inherited from ISingleQueryRequest.
	 */
	IAdvancedStatement getStatement();
	
	IQueryResult getRegionResult(int index);

	int getRegionResultCount();
}
