/*
 * On construction the result takes a field for every table column and keeps those table rows that
 * match the key values, as the same arrays the table holds. Moves only change an index into that
 * list, and getPosition turns any index outside it into -1, which is what first, next and the
 * fields go by. Writing a field stores into the shared row array, so the table sees the change at
 * once.
 */
package com.cyvonia.xdata.example;

import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.query.AbstractQueryField;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over the rows of a memory table that hold the given key values. Its fields read and
 * write the current row; once a move finds no row, it is on no row and its fields give null.
 * Total count, row IDs, append and delete are not offered.
 */
public class MemoryResult implements IQueryResult {

	private final MemoryTable table;
	/**
	 * The matching rows themselves, not copies; dispose empties this list.
	 */
	private final List<Object[]> rows = new ArrayList<Object[]>();
	private final List<IQueryField> fields = new ArrayList<IQueryField>();
	/**
	 * Starts before the first row, so a first call to next lands on row 0.
	 */
	private int position = -1;
	private boolean ignore;
	private boolean disposed;

	public MemoryResult(MemoryTable table, IDataValue[] keyValues, IDataFactory factory) {
		this.table = table;
		IDataField[] defines = table.getFields();
		for (int i = 0; i < defines.length; i++) {
			// Fields follow the table's column order, and each holds its column's index into the
			// row array.
			fields.add(new MemoryField(defines[i], table.indexOf(defines[i].getName()), factory));
		}
		for (Object[] row : table.getRows()) {
			if (table.matches(row, keyValues, factory)) {
				rows.add(row);
			}
		}
	}

	/** The field of that name, or null. */
	public IQueryField getField(String name) {
		// A linear search by name; a name that is not a column of the table gives null.
		for (IQueryField field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}

	@Override
	public IQueryField getField(IQueryKey key) {
		return getField(key.getName());
	}

	@Override
	public IQueryField getField(IQueryColumn column) {
		return getField(column.getName());
	}

	@Override
	public IQueryField getField(int index) {
		// An index into all the table's columns, not into a statement's columns.
		return fields.get(index);
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}

	@Override
	public int getTotalCount() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setIgnore(boolean ignore) {
		this.ignore = ignore;
	}

	@Override
	public boolean isIgnore() {
		return ignore;
	}

	@Override
	public boolean isStatic() {
		return false;
	}

	@Override
	public boolean checkModifies(IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int checkExist(IDataValue[] keys) {
		return -1;
	}

	@Override
	public int getRecordCount() {
		return rows.size();
	}

	@Override
	public boolean first(IMessageMonitor monitor) {
		return move(0, false, monitor);
	}

	@Override
	public boolean next(IMessageMonitor monitor) {
		return move(1, true, monitor);
	}

	@Override
	public boolean move(int position, boolean relative, IMessageMonitor monitor) {
		// Positions are not clamped: with 2 rows, next from -1 goes to 0, then 1, then 2, which
		// getPosition reports as -1, so that move returns false; first resets the position to 0.
		this.position = relative ? this.position + position : position;
		return getPosition() != -1;
	}

	@Override
	public boolean move(long rowIDHigh, long rowIDLow, IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getPosition() {
		return position >= 0 && position < rows.size() ? position : -1;
	}

	@Override
	public long getRowID_High() {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getRowID_Low() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean append(IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean delete(IMessageMonitor monitor) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void dispose() {
		// After this every move finds no row, since the list is empty.
		rows.clear();
		disposed = true;
	}

	@Override
	public boolean isDisposed() {
		return disposed;
	}

	/** A column of the current row; writable, so a result can be written back. */
	private class MemoryField extends AbstractQueryField {

		private final IDataField field;
		private final int column;
		private final IDataFactory factory;

		MemoryField(IDataField field, int column, IDataFactory factory) {
			super(field.getName(), field.getType());
			this.field = field;
			this.column = column;
			this.factory = factory;
		}

		@Override
		public String getTitle() {
			return field.getTitle();
		}

		@Override
		public boolean isReadOnly() {
			return false;
		}

		@Override
		public IDataValue getValue(IMessageMonitor monitor) {
			// The raw cell is wrapped through the factory with this field's name and type.
			return getPosition() == -1 ? null : factory.getValue(getName(), getType(), rows.get(position)[column]);
		}

		@Override
		public boolean setValue(IDataValue value, IMessageMonitor monitor) {
			if (getPosition() == -1) {
				return false;
			}
			// The table converts the value to the field's type; the change lands in the table's
			// own row array.
			table.write(rows.get(position), field, value);
			return true;
		}
	}
}
