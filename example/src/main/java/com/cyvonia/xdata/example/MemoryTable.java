package com.cyvonia.xdata.example;

import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.dbaccess.DataField;
import com.cyvonia.xdata.dbaccess.DataTable;

import java.util.ArrayList;
import java.util.List;

/**
 * A table whose rows are held in memory; it stands in for a table of the caller's database. Its key
 * columns join its rows to the statement's keys of the same name.
 */
public class MemoryTable extends DataTable {

	private final List<String> columns = new ArrayList<String>();
	private final List<String> keyNames = new ArrayList<String>();
	private final List<Object[]> rows = new ArrayList<Object[]>();

	public MemoryTable(String name, String title) {
		super(name);
		setTitle(title);
	}

	public DataField addColumn(String name, int type, String title, boolean key) {
		DataField field = new DataField(name, type, this);
		field.setTitle(title);
		addField(field);
		columns.add(name);
		if (key) {
			keyNames.add(name);
		}
		return field;
	}

	public void addRow(Object... values) {
		rows.add(values);
	}

	public List<Object[]> getRows() {
		return rows;
	}

	public List<String> getKeyNames() {
		return keyNames;
	}

	public int indexOf(String column) {
		return columns.indexOf(column);
	}

	/** Writes a value into the row's cell of the field, converted to the field's type. */
	public void write(Object[] row, IDataField field, IDataValue value) {
		row[indexOf(field.getName())] = value.isValid() ? value.convert(field.getType()).getValue() : null;
	}

	/** Whether the row holds every valid key value whose name is a column of this table. */
	public boolean matches(Object[] row, IDataValue[] keyValues, IDataFactory factory) {
		for (IDataValue key : keyValues) {
			if (keyNames.contains(key.getName()) && key.isValid()
					&& !key.containsValue(factory.getValue(key.getName(), key.getType(), row[indexOf(key.getName())]), false)) {
				return false;
			}
		}
		return true;
	}
}
