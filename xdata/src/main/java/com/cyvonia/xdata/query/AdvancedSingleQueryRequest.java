/*
 * Extends the single-statement request with results for the regions of its one advanced statement,
 * kept in a list indexed by each region's position in the statement's getRegions list.
 * putRegionResult pads with nulls to reach a slot, getRegionResult reads it back, and dispose
 * releases the results and the pooled list.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.ISingleAdvancedRequest;
import com.cyvonia.xlib.perfor.ICollectionPool;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;

public class AdvancedSingleQueryRequest extends SimpleSingleQueryRequest implements ISingleAdvancedRequest{
	
	/**
	 * Slot i belongs to region i; slots never filled hold null, and getRegionResultCount counts
	 * them too.
	 */
	private List<IQueryResult> regionResults;
	
	public AdvancedSingleQueryRequest(IPerformanceOptimizer pfer) {
		super(pfer);
		this.regionResults = pfer.getCollectionPool().getList(true);
	}

	public AdvancedSingleQueryRequest(IAdvancedStatement statement, IPerformanceOptimizer pfer) {
		super(statement, pfer);
		this.regionResults = pfer.getCollectionPool().getList(true);
	}

	@Override
	public IAdvancedStatement getStatement() {
		return (IAdvancedStatement)super.getStatement();
	}
	
	@Override
	public IAdvancedStatement[] getStatements() {
		return new IAdvancedStatement[]{this.getStatement()};
	}
	
	@Override
	public IQueryResult getRegionResult(int index) {
		// Reads the slot directly, so the index must lie from 0 to getRegionResultCount() - 1; a
		// padded slot gives null.
		return this.regionResults.get(index);
	}

	@Override
	public int getRegionResultCount() {
		return this.regionResults.size();
	}

	public int indexOf(IQueryRegion region) {
		return this.getStatement().getRegions().indexOf(region);
	}

	@Override
	public IQueryResult getRegionResult(IQueryRegion region) {
		int index = this.indexOf(region);
		return index >= 0 && index < this.regionResults.size() ? this.regionResults.get(index) : null;
	}

	@Override
	public boolean putRegionResult(IQueryRegion region, IQueryResult result) {
		int index = this.indexOf(region);
		if(index < 0){
			return false;
		}else{
			// Example: putting a result for the region at position 2 into an empty list gives
			// [null, null, result] and a count of 3.
			while(index >= this.regionResults.size()){
				this.regionResults.add(null);
			}			
			this.regionResults.set(index, result);
			return true;
		}
	}
	
	@Override
	public void dispose() {
		// Disposal of results and the return of the list to the pool happen only once; later calls
		// just null the field and delegate.
		if(!this.isDisposed()){
			ICollectionPool pool = this.getPerforOptimizer().getCollectionPool();
			for(int i = this.regionResults.size() - 1 ; i >= 0 ; i --){
				IQueryResult qr = this.regionResults.get(i);
				if(qr != null){
					qr.dispose();
					this.regionResults.set(i, null);
				}
			}
			this.regionResults.clear();
			pool.putList(this.regionResults, true);
		}
		this.regionResults = null;
		super.dispose();
	}


}
