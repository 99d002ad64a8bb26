/*
 * Keeps a registry of source-to-target relyings, each stored in an ordered master list and indexed
 * twice: by source key in one map and by target key in the other. Both addRelying overloads put
 * each new relying into all three structures, and removeRelying takes the same instance out of all
 * three. hasRelying, the findFirst methods and the collect methods read only the two maps.
 * Visiting and getRelyings walk the master list in insertion order. Every list and map here is
 * taken from the performance optimizer's collection pool.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingManager;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.define.DefineRelying;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IFilter;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;
import com.cyvonia.xlib.runtime.Assert;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractRelyingManager implements IRelyingManager, IContainerVisiable{
	
	private IPerformanceOptimizer pfer;
	/**
	 * Master list in insertion order; it fixes the order in which visitors see relyings.
	 */
	private List<DefineRelying> relyings;
	private Map<Object, List<DefineRelying>> targetsMap;//keyfrom
	private Map<Object, List<DefineRelying>> sourcesMap;//keyto
	/**
	 * Read-only view over relyings, built once in the constructor, so callers see later additions
	 * and removals but cannot change the list.
	 */
	private List<DefineRelying> readonlyrelyings;

	public AbstractRelyingManager(IPerformanceOptimizer pfer){
		this.pfer = pfer;
		this.relyings = pfer.getCollectionPool().getList(true);
		this.targetsMap = pfer.getCollectionPool().getMap();
		this.sourcesMap = pfer.getCollectionPool().getMap();
		this.readonlyrelyings = Collections.unmodifiableList(relyings);
	}
	
	protected IPerformanceOptimizer getPerforOptimizer(){
		return this.pfer;
	}
	
	@Override
	public List<DefineRelying> getRelyings(){
		return this.readonlyrelyings;
	}
	
	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor){
		acceptRelyings(visitor, data, monitor);
	}
	
	protected <TData> void acceptRelyings(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor){
		// Visitors that do not report interest in VISIT_KIND_RELYING get no callbacks at all.
		// exitChild is called only after enterChild returned true.
		if(!visitor.interest(XData.VISIT_KIND_RELYING)){
			return;
		}
		for(int i = 0 ; i < this.relyings.size() ; i ++){
			DefineRelying pair = relyings.get(i);
			if(visitor.enterChild(XData.VISIT_KIND_RELYING, pair, this, data, monitor)){
				visitor.exitChild(XData.VISIT_KIND_RELYING, pair, this, data, monitor);
			}
		}
	}
	
	@Override
	public void addRelying(IRelyingSource source, IRelyingTarget target) {
		// The identity check runs before the key checks, so passing the same object as source and
		// target returns silently even when its key is null.
		if(source == target){
			return;
		}
		DefineRelying relying = new DefineRelying(source, target, XData.RELYING_LEVEL_STRONG);
		Object sourceKey = source.getRelyingKey();
		Object targetKey = target.getRelyingKey();
		// Both keys are validated before any structure is touched, so a rejected add leaves the
		// manager unchanged.
		if(sourceKey == null){
			throw new IllegalArgumentException("sourceKey");
		}
		if(targetKey == null){
			throw new IllegalArgumentException("targetKey");
		}
		// The same instance goes into all three structures; removeRelying asserts that identity
		// when it takes the relying back out.
		relyings.add(relying);
		getOrCreateTargets(sourceKey).add(relying);
		getOrCreateSources(targetKey).add(relying);
	}
	
	@Override
	public void addRelying(IRelyingSource source, Collection<? extends IRelyingTarget> targets){
		Object sourceKey = source.getRelyingKey();
		if(sourceKey == null){
			throw new IllegalArgumentException("sourceKey");
		}
		// New relyings for this source collect in a pooled scratch list and reach the source's
		// target list in one addAll after the loop; the master list and the target-keyed lists
		// receive them one by one inside the loop.
		List<DefineRelying> relyingList = pfer.getCollectionPool().getList(true);
		for(IRelyingTarget target : targets){
			// As in the single add, a relying from the source to itself is ignored.
			if(target == source){
				continue;
			}
			Object targetKey = target.getRelyingKey();
			if(targetKey == null){
				// The relyings already added reach the source's target list too.
				getOrCreateTargets(sourceKey).addAll(relyingList);
				throw new IllegalArgumentException("targetKey");
			}
			DefineRelying relying = new DefineRelying(source, target, XData.RELYING_LEVEL_STRONG);
			relyings.add(relying);
			relyingList.add(relying);
			getOrCreateSources(targetKey).add(relying);			
		}
		getOrCreateTargets(sourceKey).addAll(relyingList);	
		// The scratch list's contents were copied by addAll, so the list itself can go back to the
		// pool.
		pfer.getCollectionPool().putList(relyingList, true);
	}
	
	@Override
	public IRelying<? extends IRelyingSource, ? extends IRelyingTarget> removeRelying(IRelyingSource source, IRelyingTarget target) {
		if(source == target){
			return null;
		}
		Object sourceKey = source.getRelyingKey();
		Object targetKey = target.getRelyingKey();
		if(sourceKey == null){
			throw new IllegalArgumentException("sourceKey");
		}
		if(targetKey == null){
			throw new IllegalArgumentException("targetKey");
		}
		// The relying is located through the source-keyed list by target key; doRemove scans from
		// the end, so among duplicates the most recently added one is removed.
		DefineRelying relying = this.doRemove(this.getOrCreateTargets(sourceKey), new IFilter<DefineRelying>() {
			@Override
			public boolean accept(DefineRelying data) {
				return data.getTargetKey().equals(targetKey);
			}
		});
		// No match means the master list and the target-keyed list are left untouched.
		if(relying == null){
			return null;
		}
		// The master list and the target-keyed list must give up the very same instance that was
		// found first; Assert checks both after removal.
		Assert.isTrue(this.doRemove(this.relyings, new IFilter<DefineRelying>() {
			@Override
			public boolean accept(DefineRelying data) {
				if (data.getSourceKey().equals(sourceKey) && data.getTargetKey().equals(targetKey))
					return true;
				else
					return false;
			}
		}) == relying);
		Assert.isTrue(this.doRemove(this.getOrCreateSources(targetKey), new IFilter<DefineRelying>() {
			@Override
			public boolean accept(DefineRelying data) {
				return data.getSourceKey().equals(sourceKey);
			}
		}) == relying);
		
		return relying;
	}
	/**
	 * Removes and returns the last element the filter accepts, or null when the list is null or
	 * nothing matches. Example: for [A->X, A->Y, A->X] with a filter on target X, index 2 is
	 * removed and [A->X, A->Y] remains.
	 */
	protected DefineRelying doRemove(List<DefineRelying> relyings, IFilter<DefineRelying> filter){
		if(relyings == null){
			return null;
		}
		for(int i = relyings.size() - 1 ; i >= 0 ; i --){
			if(filter.accept(relyings.get(i))){
				return relyings.remove(i);
			}
		}
		return null;
	}
	
	/**
	 * Creates and registers a pooled list on first use of a key; the lookup methods call the maps'
	 * get directly and so never create entries.
	 */
	protected List<DefineRelying> getOrCreateTargets(Object sourceKey){
		List<DefineRelying> targetList = this.targetsMap.get(sourceKey);
		if(targetList == null){
			targetList = pfer.getCollectionPool().getList(true);
			this.targetsMap.put(sourceKey, targetList);
		}
		return targetList;
	}
	
	protected List<DefineRelying> getOrCreateSources(Object targetKey){
		List<DefineRelying> sourceList = this.sourcesMap.get(targetKey);
		if(sourceList == null){
			sourceList = pfer.getCollectionPool().getList(true);
			this.sourcesMap.put(targetKey, sourceList);
		}
		return sourceList;
	}
	
	@Override
	public boolean hasRelying(IRelyingSource source, IRelyingTarget target) {
		// True only when the source's list names the target key and the target's list names the
		// source key; a key with no list gives false.
		Object sourceKey = source.getRelyingKey();
		Object targetKey = target.getRelyingKey();
		List<DefineRelying> targetList = targetsMap.get(sourceKey);
		List<DefineRelying> sourceList = sourcesMap.get(targetKey);
		if(targetList == null || sourceList == null)
			return false;
		if(this.containsTarget(targetList, targetKey) && this.containsSource(sourceList, sourceKey))
			return true;
		return false;
	}
	
	protected boolean containsTarget(List<DefineRelying> targetList, Object targetKey) {
		for (int i = 0; i < targetList.size(); i++) {
			if (targetKey.equals(targetList.get(i).getTargetKey()))
				return true;
		}
		return false;
	}

	protected boolean containsSource(List<DefineRelying> sourceList, Object sourceKey) {
		for (int i = 0; i < sourceList.size(); i++) {
			if (sourceKey.equals(sourceList.get(i).getSourceKey()))
				return true;
		}
		return false;
	}
	
	@Override
	public DefineRelying findFirstRelyingSource(IRelyingTarget target) {
		// Index 0 holds the earliest relying still present for that target key.
		List<DefineRelying> sourceList = this.sourcesMap.get(target.getRelyingKey());
		return sourceList != null && !sourceList.isEmpty() ? sourceList.get(0) : null;
	}
	
	@Override
	public DefineRelying findFirstRelyingTarget(IRelyingSource source) {
		List<DefineRelying> targetList = this.targetsMap.get(source.getRelyingKey());
		return targetList != null && !targetList.isEmpty() ? targetList.get(0) : null;
	}
	
	@Override
	public void collectRelyingSource(IRelyingTarget target, List<IRelying<IRelyingSource, IRelyingTarget>> collection) {
		// Appends to the caller's list without clearing it; a target with no relyings adds
		// nothing.
		List<DefineRelying> sourceList = this.sourcesMap.get(target.getRelyingKey());
		if(sourceList != null) {
			collection.addAll(sourceList);
		}
	}
	
	@Override
	public void collectRelyingTarget(IRelyingSource source, List<IRelying<IRelyingSource, IRelyingTarget>> collection) {
		List<DefineRelying> targetList = this.targetsMap.get(source.getRelyingKey());
		if(targetList != null) {
			collection.addAll(targetList);
		}
	}
}
