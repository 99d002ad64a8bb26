// Stand-in for the outside library com.cyvonia.xlib: bit flags held in an int, readable as a whole word.
package com.cyvonia.xlib.utils;

import com.cyvonia.xlib.IFlagHolder;

public class FlagHolder extends FlagSupport implements IFlagHolder<Integer> {

	@Override
	public boolean getFlag(int mask) {
		return super.getFlag(mask);
	}

	@Override
	public void setFlag(int mask, boolean value) {
		super.setFlag(mask, value);
	}

	@Override
	public Integer getFlagValue() {
		return getFlags();
	}

	@Override
	public void setFlagValue(Integer bits) {
		setFlags(bits == null ? 0 : bits);
	}
}
