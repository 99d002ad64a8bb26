/*
 * Reads a query field's current value on every getValue call and reissues it under the provider's
 * result ID, using the data factory of the given context. Type, raw value, kind and comparator are
 * taken from the field's value. The read-only flag comes from the field, and the order number is
 * fixed at construction.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

public class FieldDataProvider implements IResultDataProvider {
	private final String resultID;
	private final IQueryField field;
	private final IDataContext<?> context;
	private final long orderNumber;
	
	public FieldDataProvider(String resultID, IQueryField field, long orderNumber, IDataContext<?> context) {
		this.resultID = resultID;
		this.field = field;
		this.context = context;
		this.orderNumber = orderNumber;
	}

	@Override
	public IDataValue getValue(IMessageMonitor monitor) throws ProblemException {
		IDataValue value = this.field.getValue(monitor);
		if (value == null) {
			// A missing field value becomes a null value of the field's declared type, still named
			// by the result ID.
			return this.context.getDataFactory().getNull(this.resultID, this.field.getType());
		} else {
			return this.context.getDataFactory().getCustom(this.resultID, value.getType(), value.getValue(), value.getKind(), value.getComparator());
		}
	}

	@Override
	public boolean isReadOnly() {
		return this.field.isReadOnly();
	}

	@Override
	public long getOrderNumber() {
		return orderNumber;
	}

	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// Only the exact IQueryField class matches. Every other class gives null.
		if (IQueryField.class.equals(clazz)) {
			return (TAdaptor) this.field;
		} else {
			return null;
		}
	}

	@Override
	public String getValueID() {
		return this.resultID;
	}
	
}
