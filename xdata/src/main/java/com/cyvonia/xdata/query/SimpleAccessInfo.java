/*
 * Records one access by real ID and key values, with two mutable flags for whether it was
 * satisfied and whether it was conditional. Equality and hashing use only the ID and key values.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.util.DataUtil;

/**
 * 简单的访问信息
 *
 */
public class SimpleAccessInfo implements IAccessInfo{
	private final String realID;
	private final IDataValue[] keyValues;
	/**
	 * These flags play no part in equals or hashCode, so setting them does not change how an
	 * instance matches or hashes in a set or map.
	 */
	private boolean satisfied;
	private boolean conditional;

	/**
	 * The key array is stored as given, not copied.
	 */
	public SimpleAccessInfo(String realID, IDataValue[] keyValues) {
		this.realID = realID;
		this.keyValues = keyValues;
	}

	public String getRealID() {
		return this.realID;
	}

	public IDataValue[] getKeyValues() {
		return this.keyValues;
	}

	public boolean isSatisfied() {
		return satisfied;
	}

	public void setSatisfied(boolean value) {
		this.satisfied = value;
	}

	public boolean isConditional() {
		return conditional;
	}

	public void setConditional(boolean value) {
		this.conditional = value;
	}

	/**
	 * realID must be non-null. Null key values are skipped.
	 */
	@Override
	public int hashCode() {
		int code = this.realID.hashCode();
		if (this.keyValues != null) {
			int len = this.keyValues.length;
			// Keys are mixed in array order, so the same keys in another order give a different
			// code.
			for (int i = 0; i < len; i++) {
				if (this.keyValues[i] != null) {
					code = code * 31 + this.keyValues[i].hashCode();
				}
			}
			return code;
		} else {
			return code;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Any IAccessInfo implementation can match, not only this class; key arrays are compared
		// through DataUtil.equals.
		if (obj instanceof IAccessInfo) {
			if (((IAccessInfo) obj).getRealID().equals(this.getRealID())) {
				if (DataUtil.equals(((IAccessInfo) obj).getKeyValues(), this.getKeyValues())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
}
