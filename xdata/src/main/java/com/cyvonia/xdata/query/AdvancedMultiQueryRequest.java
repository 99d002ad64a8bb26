/*
 * Extends the multi-statement request with per-region results, stored as one list per statement
 * index whose slots follow that statement's getRegions order. putRegionResult grows both levels
 * with null padding on demand. The getRegionResult overloads reduce a region or statement to those
 * two indexes. dispose releases the results and pooled lists before the superclass disposes.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.IMultiAdvancedRequest;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xlib.perfor.ICollectionPool;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;

public class AdvancedMultiQueryRequest extends SimpleMultiQueryRequest implements IMultiAdvancedRequest{
	
	/**
	 * Outer index is the statement's position from indexOf; inner index is the region's position
	 * in that statement's regions; slots never filled hold null.
	 */
	private List<List<IQueryResult>> regionResults;
	
	public AdvancedMultiQueryRequest(IPerformanceOptimizer pfer) {
		super(pfer);
		this.regionResults = getPerforOptimizer().getCollectionPool().getList(true);
	}

	public AdvancedMultiQueryRequest(IAdvancedStatement[] statementList, IPerformanceOptimizer pfer) {
		super(statementList, pfer);
		this.regionResults = getPerforOptimizer().getCollectionPool().getList(true);
	}

	@Override
	public IAdvancedStatement getStatement(int index) {
		return (IAdvancedStatement)super.getStatement(index);
	}

	@Override
	public IAdvancedStatement[] getStatements() {
		return this.statements.toArray(new IAdvancedStatement[this.statements.size()]);
	}

	@Override
	public IQueryResult getRegionResult(IQueryRegion region) {
		// Both indexes come from the region's parent statement; a region or statement that is not
		// found yields -1 and therefore null.
		return this.getRegionResult(indexOf(region.parent()), region.parent().getRegions().indexOf(region));
	}

	@Override
	public IQueryResult getRegionResult(IQueryStatement statement, int regionIndex) {
		return this.getRegionResult(indexOf(statement), regionIndex);
	}
	
	@Override
	public IQueryResult getRegionResult(int statementIndex, int regionIndex) {
		// A negative index is what indexOf returns for an unknown statement or region.
		if(statementIndex < 0 || regionIndex < 0){
			return null;
		}
		List<IQueryResult> stateResults = this.regionResults.get(statementIndex);
		if(stateResults == null){
			return null;
		}
		return stateResults.get(regionIndex);
	}

	@Override
	public boolean putRegionResult(IQueryRegion region, IQueryResult result) {
		int statementIndex = this.indexOf(region.parent());
		if(statementIndex >= 0){
			// Example: with no results yet, putting a result for statement 2, region 1 makes the
			// outer list [null, null, list] and that list [null, result].
			while(statementIndex >= this.regionResults.size()){
				this.regionResults.add(null);
			}
			List<IQueryResult> stateResults = this.regionResults.get(statementIndex);
			if(stateResults == null){
				stateResults = getPerforOptimizer().getCollectionPool().getList(true);
				this.regionResults.set(statementIndex, stateResults);
			}
			int regionIndex = region.parent().getRegions().indexOf(region);
			if(regionIndex >= 0){
				while(regionIndex >= stateResults.size()) {
					stateResults.add(null);
				}
				stateResults.set(regionIndex, result);
				return true;
			}else{
				return false;
			}
		}else{
			return false;
		}
	}
	
	@Override
	public void dispose() {
		// Results are disposed and pooled lists returned only on the first call; the field is
		// nulled and super.dispose runs on every call.
		if(!this.isDisposed()){
			ICollectionPool pool = this.getPerforOptimizer().getCollectionPool();
			for(int i = this.regionResults.size() - 1 ; i >= 0 ; i --){
				List<IQueryResult> results = this.regionResults.get(i);
				if(results != null){
					for(int j = results.size() - 1 ; j >= 0 ; j --){
						IQueryResult qr = results.get(j);
						if(qr != null){
							qr.dispose();
						}
					}
					results.clear();
					pool.putList(results, true);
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
