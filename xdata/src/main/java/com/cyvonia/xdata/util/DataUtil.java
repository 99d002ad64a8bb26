/*
 * Null-tolerant equality helpers layered on the xlib DataUtil base class.
 */
package com.cyvonia.xdata.util;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataValue;

public final class DataUtil extends com.cyvonia.xlib.utils.DataUtil {

	private DataUtil() {
	}
	
	/**
	 * Two nulls are equal, a null first argument with a non-null second is unequal, and otherwise
	 * the first argument's equals decides.
	 */
	public static boolean equals(IComputable one,IComputable other) {
		if ((one==null && other==null) || (one!=null && one.equals(other))) {
			return true;
		}
		return false;
	}
	
	public static boolean equals(IDataValue[] one,IDataValue[] other) {
	    // A null array and an empty array count as equal, so null against [] gives true.
	    if ((one==null || one.length==0) && (other==null || other.length==0)) {
	        return true;
	    }
	    if (one==null || one.length==0 || other==null || other.length==0) {
	        return false;
	    }
	    if (one.length != other.length) {
	        return false;
	    }
	    // Elements are compared at the same index; walking from the end only changes which
	    // mismatch is found first.
	    for (int i=(one.length - 1);i>=0;i--) {
	        if (!one[i].equals(other[i])) {
	            return false;
	        }
	    }
	    return true;
	}
	
}
