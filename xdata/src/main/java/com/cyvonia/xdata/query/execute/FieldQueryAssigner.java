/*
 * Assignment target that writes values into one field of a query result. assign forwards to the
 * field's setValue. A ProblemException is turned into a monitor error and a false result, so the
 * caller never sees it thrown. isAssignable is the inverse of the field's read-only flag, and the
 * result reference is only kept for getResult.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IAssignable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

public class FieldQueryAssigner implements IAssignable {
	private final IQueryResult result;
	private final IQueryField field;
	
	public FieldQueryAssigner(IQueryResult result, IQueryField field) {
		this.result = result;
		this.field = field;
	}
	
	@Override
	public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context, IMessageMonitor monitor) {
		try {
			// Returns whatever the field reports. The context argument is not passed on.
			return this.field.setValue(value, monitor);
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(), monitor);
			return false;
		}
	}

	@Override
	public boolean isAssignable() {
		return !this.field.isReadOnly();
	}

	/**
	 * @return 返回 result 属性的值
	 */
	public IQueryResult getResult() {
		return this.result;
	}
	
	/**
	 * @return 返回 field 属性的值
	 */
	public IQueryField getField() {
		return field;
	}
	
	@Override
	public String toString() {
		// Shows only the field name, for example SET(amount) for a field named amount.
		return "SET(" + this.field.getName() + ")";
	}
}
