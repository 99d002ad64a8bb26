/*
 * Records, per data ID, which objects have been marked satisfied and which have been marked
 * served, keeping one lazily created hash set per ID in each of two separate maps, and answers
 * membership checks against them. It also tests data kinds against an interest bitmask and wraps
 * an ID with key values into a SimpleAccessInfo. dispose clears both maps and drops the network
 * reference, after which isDisposed reports true.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.query.SimpleAccessInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 查询访问信息构造器抽象类。<p>
 * 构造器给出了一些通用的实现。可供继承的子类参考。
 * 
 */
public abstract class AbstractDataAccessBuilder<TContextData, TNetwork> implements IQueryAccessBuilder<TContextData> {

	private int interests;
	private TNetwork network;
	private Map<String, Set<Object>> servedMap;
	private Map<String, Set<Object>> satisfiedMap;
	
	public AbstractDataAccessBuilder(int interests,TNetwork network) {
		this.interests = interests;
		this.network = network;
		satisfiedMap = new HashMap<>();
		servedMap = new HashMap<>();
	}

	@Override
	public IAccessInfo createAccessInfo(String realID, IDataValue[] keyValues) {
		return new SimpleAccessInfo(realID,keyValues);
	}
	
	/**
	 * A kind counts as interesting when it shares at least one set bit with the mask, e.g.
	 * interests 0b0110 with kind 0b0100 gives true, kind 0b1001 gives false.
	 */
	public boolean interest(int kind) {
		if((kind & interests) != 0) return true;
		return false;
	}

	@Override
	public boolean isSatisfied(String dataID, Object obj) {
		Set<Object> satisfieds = satisfiedMap.get(dataID);
		if(satisfieds != null && satisfieds.contains(obj)) return true;
		return false;
	}

	@Override
	public void appendSatisfied(String dataID, Object obj) {
		// The set for an ID is created on first append; appending an equal object twice leaves a
		// single entry.
		Set<Object> satisfieds = satisfiedMap.get(dataID);
		if(satisfieds == null) {
			satisfieds = new HashSet<Object>();
			satisfiedMap.put(dataID, satisfieds);
		}
		satisfieds.add(obj);
	}

	@Override
	public boolean isServed(String dataID, Object obj) {
		Set<Object> serveds = servedMap.get(dataID);
		if(serveds != null && serveds.contains(obj)) return true;
		return false;
	}

	@Override
	public void appendServed(String dataID, Object obj) {
		Set<Object> serveds = servedMap.get(dataID);
		if(serveds == null) {
			serveds = new HashSet<Object>();
			servedMap.put(dataID, serveds);
		}
		serveds.add(obj);
	}

	@Override
	public void dispose() {
		if(satisfiedMap != null) satisfiedMap.clear();
		if(servedMap != null) servedMap.clear();
		satisfiedMap = null;
		servedMap = null;
		this.network = null;
	}
	
	
	public TNetwork network() {
		return this.network;
	}
	
	/**
	 * Disposal is judged only by the network reference, so a builder constructed with a null
	 * network reports itself disposed from the start.
	 */
	public boolean isDisposed() {
		if(this.network == null) return true;
		return false;
	}

	

}
