/*
 * Query result whose fields are the statement's own columns. getField, getFieldCount and
 * checkColumn all read the columns from getBlock, which is the statement passed to the
 * constructor, and getStatement returns that same block.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.query.execute.ExecuteRegion;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 基本查询结果集<br>
 * 
 * @param <TContextData>
 * @see IQueryStatement
 */
public class PrimaryQueryResult<TContextData> extends StructuredQueryResult<TContextData, IQueryStatement> {

	public PrimaryQueryResult(IQueryStatement statement, ExecuteRegion<TContextData> executeRegion,
			IQueryContext<TContextData> context) {
		super(statement, executeRegion, context);
	}

	@Override
	public IQueryField getField(int index) throws ProblemException {
		// The index is handed straight to the statement's getColumn, and the column found is
		// turned into a field by createField.
		IQueryColumn column = this.getBlock().getColumn(index);

		return this.createField(column);
	}

	@Override
	public int getFieldCount() {
		return this.getBlock().getColumnCount();
	}

	public IQueryStatement getStatement() {
		return this.getBlock();
	}

	/**
	 * A column belongs to this result only if the statement's column list contains it.
	 */
	protected boolean checkColumn(IQueryColumn column) {
		return this.getBlock().getColumns().contains(column);
	}

}
