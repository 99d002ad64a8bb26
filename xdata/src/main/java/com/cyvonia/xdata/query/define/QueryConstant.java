/*
 * Query argument with a fixed value that cannot be reassigned and that reports isConstant as true.
 * Its text form and relying key is "$name", so a constant named rate keys as $rate, separate from
 * an argument keyed as @rate. The title falls back to the name on first read.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xlib.AbstractTypable;

public final class QueryConstant extends AbstractTypable implements IQueryArgument {
	public static final String CONSTANT_PREFIX = "$";
	private final IDataValue defaultValue;
	private String title;

	public QueryConstant(String name, int type, IDataValue value) {
		super(name, type);
		this.defaultValue = value;
	}

	@Override
	public IDataValue getDefaultValue() {
		return this.defaultValue;
	}

	@Override
	public String getDataID() {
		return this.getName();
	}

	@Override
	public boolean isConstant() {
		return true;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(CONSTANT_PREFIX).append(getName()).toString();
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		if(this.title == null){
			this.title = this.getName();
		}
		return this.title;
	}
	
	@Override
	public Object getRelyingKey() {
		return this.toString();
	}
}
