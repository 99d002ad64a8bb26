/*
 * Compile context whose newQueryStatement creates SimpleAdvancedStatement instances sharing this
 * context's performance optimizer; everything else comes from SimpleCompileContext.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.query.define.SimpleAdvancedStatement;

public class AdvancedCompileContext<TContextData> extends SimpleCompileContext<TContextData>{

	public AdvancedCompileContext(String domain) {
		super(domain);
	}

	@Override
	public IQueryStatement newQueryStatement(String name, String title) {
		return new SimpleAdvancedStatement(name, title, this.getPerformanceOptimizer());
	}
}
