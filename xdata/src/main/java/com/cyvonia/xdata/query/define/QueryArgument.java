/*
 * Named, typed query parameter with an optional default value and a title. Its text form "@name"
 * also serves as its relying key, while its data ID is the bare name. isConstant is always false,
 * which distinguishes it from QueryConstant.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xlib.AbstractTypable;

public class QueryArgument extends AbstractTypable implements IQueryArgument {
	public static final String ARGUMENT_PREFIX = "@";
	private IDataValue defaultValue;
	private String title;
	
	public static final String getFullName(String name){
		return new StringBuilder().append(ARGUMENT_PREFIX).append(name).toString();
	}

	public QueryArgument(String name, int type) {
		this(name,type,null);
	}

	public QueryArgument(String name, int type, IDataValue defaultValue) {
		super(name, type);
		this.defaultValue = defaultValue;
	}

	@Override
	public String getTitle() {
		// When no title has been set, the name is stored as the title on first read and returned
		// from then on.
		if(this.title == null){
			this.title = this.getName();
		}
		return this.title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public IDataValue getDefaultValue() {
		return defaultValue;
	}
	
	public void setDefaultValue(IDataValue defaultValue){
		this.defaultValue = defaultValue;
	}

	@Override
	public String getDataID() {
		return this.getName();
	}

	@Override
	public boolean isConstant() {
		return false;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append(ARGUMENT_PREFIX).append(getName()).toString();
	}
	
	@Override
	public boolean equals(Object cmp){
		if(this == cmp) return true;
		if(cmp instanceof IQueryArgument){
			return ((IQueryArgument)cmp).getName().equals(this.getName());
		}
		return super.equals(cmp);
	}
	
	@Override
	public Object getRelyingKey() {
		return this.toString();
	}
}
