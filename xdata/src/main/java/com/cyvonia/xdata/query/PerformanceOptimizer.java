/*
 * Gives a domain its collection pool, looked up once and then cached.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.perfor.DefaultCollectionPool;
import com.cyvonia.xlib.perfor.ICollectionPool;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

public class PerformanceOptimizer implements IPerformanceOptimizer {
	private final String domain;
	private ICollectionPool collectionPool;

	public PerformanceOptimizer(String domain) {
		this.domain = domain;
	}

	@Override
	public ICollectionPool getCollectionPool() {
		// On the first call the domain's registered pool is used, falling back to a new
		// DefaultCollectionPool when none exists; every later call returns that same instance.
		if (this.collectionPool == null) {
			this.collectionPool = XData.getCollectionPool(this.domain);
			if (this.collectionPool == null) {
				this.collectionPool = new DefaultCollectionPool();
			}
		}
		return this.collectionPool;
	}
}
