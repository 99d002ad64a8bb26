/*
 * A directed link from a source to a target with an int level, whose keys are typed as plain
 * Objects.
 */
package com.cyvonia.xdata;

public interface IRelying<TSource,TTarget>{

	Object getSourceKey();
	Object getTargetKey();
	
	TSource getSource();
	TTarget getTarget();

	int getLevel();
}
