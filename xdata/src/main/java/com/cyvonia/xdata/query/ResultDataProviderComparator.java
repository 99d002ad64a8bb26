/*
 * Orders result data providers by their order number, with the comparison left to
 * QueryUtil.compareOrderNumber.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.util.QueryUtil;

import java.util.Comparator;

/**
 * 结果数据提供器比较器
 */
public final class ResultDataProviderComparator implements Comparator<IResultDataProvider> {
	/**
	 * The comparator holds no state, so this one instance can be shared.
	 */
	public static final Comparator<IResultDataProvider> DEFAULT = new ResultDataProviderComparator();

	@Override
	public int compare(IResultDataProvider o1, IResultDataProvider o2) {
		return QueryUtil.compareOrderNumber(o1.getOrderNumber(), o2.getOrderNumber());
	}
}
