// Stand-in for the outside library com.cyvonia.xlib: the base of named and typed objects.
package com.cyvonia.xlib;

public abstract class AbstractTypable implements INamable, ITypable {

	private final String name;
	private int type;

	protected AbstractTypable(String name, int type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	protected void setType(int type) {
		this.type = type;
	}
}
