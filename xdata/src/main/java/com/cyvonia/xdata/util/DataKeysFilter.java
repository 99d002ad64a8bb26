/*
 * Filters data entries by their key values: accept ignores the entry's own value and defers to
 * QueryUtil.isContain, which checks the stored part values against the entry's key values with the
 * all and nullAsUndefined flags passed through unchanged.
 */
package com.cyvonia.xdata.util;

import com.cyvonia.xdata.IDataFilter;
import com.cyvonia.xdata.IDataValue;

/**
 * 数据键过滤器
 */
public class DataKeysFilter implements IDataFilter {

	private final IDataValue[] partValues;
	private final boolean all;
	private final boolean nullAsUndefined;

	public DataKeysFilter(IDataValue[] partValues, boolean all, boolean nullAsUndefined) {
		this.all = all;
		this.partValues = partValues;
		this.nullAsUndefined = nullAsUndefined;
	}

	@Override
	public boolean accept(IDataValue value, IDataValue[] keyValues) {
		return QueryUtil.isContain(keyValues, partValues, all, nullAsUndefined);
	}

}
