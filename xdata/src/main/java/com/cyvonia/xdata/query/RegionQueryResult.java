/*
 * Query result whose fields come from the execute region's column list rather than from the region
 * itself. getField, getFieldCount and checkColumn all read that one list, so indexes and
 * membership agree with one another.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.query.execute.ExecuteRegion;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 区域查询结果集<br>
 * 
 * @param <TContextData>
 * @see IQueryRegion
 */
public class RegionQueryResult<TContextData> extends StructuredQueryResult<TContextData, IQueryRegion> {

	public RegionQueryResult(IQueryRegion region, ExecuteRegion<TContextData> executeRegion,
			IQueryContext<TContextData> context) {
		super(region, executeRegion, context);
	}

	@Override
	public IQueryField getField(int index) throws ProblemException {
		// The index selects a column from the execute region's column list, and createField turns
		// it into the field.
		IQueryColumn column = this.getExecuteRegion().columns.get(index);
		return this.createField(column);
	}

	@Override
	public int getFieldCount() {
		return this.getExecuteRegion().columns.size();
	}

	protected boolean checkColumn(IQueryColumn column) {
		return this.getExecuteRegion().columns.contains(column);
	}
}
