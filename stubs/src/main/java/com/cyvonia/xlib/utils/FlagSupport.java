// Stand-in for the outside library com.cyvonia.xlib: bit flags held in an int.
package com.cyvonia.xlib.utils;

public abstract class FlagSupport {

	private int flags;

	protected boolean getFlag(int mask) {
		return (flags & mask) == mask;
	}

	protected void setFlag(int mask, boolean value) {
		flags = value ? flags | mask : flags & ~mask;
	}

	int getFlags() {
		return flags;
	}

	void setFlags(int flags) {
		this.flags = flags;
	}
}
