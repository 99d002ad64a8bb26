/*
 * Combines a multi-statement request with advanced statements, narrowing statement lookup to
 * IAdvancedStatement and reading results per region.
 */
package com.cyvonia.xdata;

public interface IMultiAdvancedRequest extends IMultiQueryRequest, IAdvancedRequest{
	
	IAdvancedStatement getStatement(int index);

	IQueryResult getRegionResult(IQueryStatement statement, int index);

	/**
	 * Does the same lookup as the overload above, but identifies the statement by an int rather
	 * than by the object.
	 */
	IQueryResult getRegionResult(int statement, int index);
}
