/*
 * A query request whose statements can be added, removed, counted and read by position, with a
 * result for each position.
 */
package com.cyvonia.xdata;

public interface IMultiQueryRequest extends IQueryRequest{

	void addStatement(IQueryStatement statement);
	
	boolean removeStatement(IQueryStatement statement);
	
	IQueryStatement getStatement(int index);

	int getStatementCount();

	/**
	 * Overloads the inherited getResult(IQueryStatement). A bare null argument compiles only
	 * against the inherited form, because an int cannot be null.
	 */
	IQueryResult getResult(final int index);
}
