/*
 * Stores every category in the parent class's storage and ignores data keys. collectData reads the
 * category's null-key map, and getDataKeyValues drops any keys it is given. A child context copies
 * its parent's context data, compile context, define provider and factory.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataFilter;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.Collection;
import java.util.Map;

/**
 * 无数据键上下文
 */
public abstract class NonDataKeyQueryContext<TContextData> extends AbstractQueryContext<TContextData> {
	/**
	 * 创建上下文。<br>
	 * 
	 * @param domain
	 *            命名空间
	 */
	public NonDataKeyQueryContext(String domain) {
		super(domain);
	}

	/**
	 * 创建上下文
	 * 
	 * @param domain
	 *            命名空间
	 * @param parent
	 *            父上下文
	 */
	public NonDataKeyQueryContext(String domain, IQueryContext<TContextData> parent) {
		super(domain, parent);
		if (parent != null) {
			this.setContextData(parent.getContextData());
			this.setCompileContext(parent.getCompileContext());
			this.setDataDefineProvider(parent.getDataDefineProvider());
			this.setDataFactory(parent.getDataFactory());
		}
	}

	/**
	 * Even a keyed category number is looked up through findCatetory with no keys, so only one
	 * value per name is read.
	 */
	public void collectData(Collection<IDataValue> collection, int category, String name, IDataFilter filter)
			throws ProblemException {
		Map<String, Object> map = findCatetory(category, null);
		if (map != null) {
			collectData(collection, map.get(name), name, category, null, filter);
		}
	}

	/**
	 * Returning null makes callers treat every value as unkeyed.
	 */
	@Override
	protected IDataValue[] getDataKeyValues(int category, String name, IDataValue value, IDataValue[] keyValues) {
		return null;
	}

}
