/*
 * Dependency link between a relying source and a relying target. When setSource or setTarget runs,
 * it records the relying key of the object being set. The keys are captured at that moment, so
 * getSourceKey and getTargetKey return those stored values rather than asking the objects again.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.AbstractRelying;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;

public class DefineRelying extends AbstractRelying<IRelyingSource,IRelyingTarget> implements IRelying<IRelyingSource,IRelyingTarget> {
	private Object targetKey;
	private Object sourceKey;
	
	public DefineRelying(IRelyingSource source, IRelyingTarget target, int level) {
		super(source, target, level);
	}
	
	@Override
	public void setSource(IRelyingSource source){
		super.setSource(source);
		// source must not be null, because its key is read right away.
		this.sourceKey = source.getRelyingKey();
	}
	
	@Override
	public void setTarget(IRelyingTarget target){
		super.setTarget(target);
		this.targetKey = target.getRelyingKey();
	}

	@Override
	public Object getSourceKey() {
		return sourceKey;
	}

	@Override
	public Object getTargetKey() {
		return targetKey;
	}
	
	@Override
	public String toString(){
		StringBuilder builder = new StringBuilder();
		// Produces text of the form <source, targetDataID>, which uses the target's data ID rather
		// than its full text.
		builder.append('<').append(this.getSource().toString()).append(',').append(this.getTarget().getDataID()).append('>');
		return builder.toString();
	}
}
