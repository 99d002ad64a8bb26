/*
 * Extends the provider with a coordinate lookup that also receives the IFormulaSource.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IFormulaNodeProvider2<TContextData> extends IFormulaNodeProvider<TContextData>{

	/**
	 * This is an overload, not an override, so implementers must still supply the inherited
	 * version without a source.
	 */
	int[][] getCoordinateByCoordinates(String align, int[] indexs, IFormulaSource source, ICompileContext<TContextData> c, IMessageMonitor m);

}
