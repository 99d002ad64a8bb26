/*
 * Looks up the memory tables by name for the compile context and the executor, and derives a
 * table's key types from its key columns.
 */
package com.cyvonia.xdata.example;

import com.cyvonia.xdata.IDataTable;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.dbaccess.AbstractDataDefineProvider;
import com.cyvonia.xdata.extension.IExtensionDataDefineProvider;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes the tables held in memory to the engine; functions and macros are put into it with
 * putDataDefine.
 */
public class MemoryProvider extends AbstractDataDefineProvider<Object> implements IExtensionDataDefineProvider<Object> {

	/**
	 * Keyed by table name; adding a second table with the same name replaces the first.
	 */
	private final Map<String, MemoryTable> tables = new HashMap<String, MemoryTable>();

	public MemoryTable addTable(MemoryTable table) {
		tables.put(table.getName(), table);
		return table;
	}

	@Override
	public IDataTable findTableByCondition(String name, IDataValue[] keyValues, Object contextData, IMessageMonitor monitor) {
		// Only the name counts; the key values and context data are not used, and an unknown name
		// gives null.
		return tables.get(name);
	}

	@Override
	public Map<String, Integer> findKeyTypesByCondition(String nameCondition, IDataValue[] constKeys, Object contextData,
			IMessageMonitor monitor) {
		Map<String, Integer> keyTypes = new HashMap<String, Integer>();
		MemoryTable table = tables.get(nameCondition);
		// For Orders this gives CustomerID as integer and DATATIME as string.
		for (String key : table.getKeyNames()) {
			keyTypes.put(key, table.getField(key).getType());
		}
		return keyTypes;
	}
}
