/*
 * Resolves formula references to IFormulaNode objects, either by parent and node name or by a name
 * with integer coordinates, and maps coordinates to an int[][] for an align string.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

public interface IFormulaNodeProvider<TContextData>{
	
	IFormulaNode findNodeByName(String parentName, String nodeName, IFormulaSource source, ICompileContext<TContextData> c, IMessageMonitor m);
	
	IFormulaNode findNodeByCoordinates(String name, int[] indexs, IFormulaSource source, ICompileContext<TContextData> c, IMessageMonitor m);
	
	/**
	 * Unlike the two finders, it takes no IFormulaSource; IFormulaNodeProvider2 adds an overload
	 * that does.
	 */
	int[][] getCoordinateByCoordinates(String align, int[] indexs, ICompileContext<TContextData> c, IMessageMonitor m);

}
