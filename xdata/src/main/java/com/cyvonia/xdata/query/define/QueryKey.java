/*
 * Argument subtype whose text form and relying key are "#name", since getRelyingKey calls
 * toString. It inherits the default value, the title, and name-based equality from QueryArgument.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryKey;

public class QueryKey extends QueryArgument implements IQueryKey {
	public static final String KEY_PREFIX = "#";

	public QueryKey(String name, int type) {
		super(name, type);
	}

	public QueryKey(String name, int type, IDataValue defaultValue) {
		super(name, type, defaultValue);
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(KEY_PREFIX).append(getName()).toString();
	}
}
