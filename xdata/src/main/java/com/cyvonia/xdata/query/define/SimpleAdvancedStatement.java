/*
 * Statement that adds a list of query regions to SimpleQueryStatement. The regions live in a
 * pooled list from the performance optimizer and are exposed only through a read-only view. A
 * region can be added directly, or built by addRegion as a SimpleQueryRegion that has no title,
 * uses the given table, and is bound to this statement and its optimizer. dispose empties and
 * drops the region list before running the parent's disposal.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.IDataTable;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.Collections;
import java.util.List;

public class SimpleAdvancedStatement extends SimpleQueryStatement implements IAdvancedStatement {
	private List<IQueryRegion> regions;
	private List<IQueryRegion> readonlyRegions;
	
	public SimpleAdvancedStatement(String name, String title,IPerformanceOptimizer perforOptimizer) {
		super(name, title,perforOptimizer);
		this.regions = perforOptimizer.getCollectionPool().getList(true);
		this.readonlyRegions = Collections.unmodifiableList(this.regions);
	}
	
	@Override
	public void dispose(){
		// The null check allows dispose to be called more than once.
		if(this.regions != null){
			//将Region进行清空
			this.regions.clear();
		}
		this.regions = null;
		this.readonlyRegions = null;
		super.dispose();
	}

	@Override
	public void addRegion(IQueryRegion region) {
		this.regions.add(region);
	}

	@Override
	public IQueryRegion addRegion(String name, IDataTable crossTable,int joinKind) {
		// The new region is created with a null title and with this statement as its owner, and is
		// added to the list before it is returned.
		IQueryRegion region = new SimpleQueryRegion(name,null,crossTable,this,this.getPerforOptimizer());
		this.addRegion(region);
		return region;
	}

	@Override
	public boolean removeRegion(IQueryRegion region) {
		return this.regions.remove(region);
	}

	@Override
	public IQueryRegion getRegion(String name) {
		for(int i = 0; i < this.regions.size(); i++){
			IQueryRegion region = this.regions.get(i);
			if(name.equals(region.getName())){
				return region;
			}
		}
		return null;
	}

	@Override
	public IQueryRegion getRegion(int index) {
		return this.regions.get(index);
	}

	@Override
	public int getRegionCount() {
		return this.regions.size();
	}

	@Override
	public List<IQueryRegion> getRegions() {
		return this.readonlyRegions;
	}
}
