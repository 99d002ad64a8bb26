/*
 * Keeps query regions in order, adding them directly or from a name, a table and an int type, and
 * finding them by name or by index.
 */
package com.cyvonia.xdata;

import java.util.List;

public interface IQueryRegionContainer{
	
	void addRegion(IQueryRegion region);
	
	IQueryRegion addRegion(String name, IDataTable table, int type);
	
	boolean removeRegion(IQueryRegion region);
	
	IQueryRegion getRegion(String name);

	IQueryRegion getRegion(int index);
	
	int getRegionCount();
	
	List<IQueryRegion> getRegions();
}
