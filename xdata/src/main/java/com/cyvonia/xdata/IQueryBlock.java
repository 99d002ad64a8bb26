/*
 * A nested query scope that holds ordered arguments and keys, string properties and integer flags,
 * and that links up through parent to its root block. Arguments and keys each support add, remove,
 * and lookup by name or by index. The block also exposes a data router.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IFlagHolder;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.IPropertyHolder;

import java.util.List;

public interface IQueryBlock extends IRelyingManager,
		IPropertyHolder<String>,
		IFlagHolder<Integer>,
		IContainerVisiable,
		INamable,
		IDisposable{

	IQueryBlock parent();
	
	/**
	 * Any block can reach its IQueryBlockRoot, whose findBlock looks up other blocks by name.
	 */
	IQueryBlockRoot root();
	
	void addArgument(IQueryArgument argument);

	/**
	 * Creates an argument from a name, an int type and a raw value and returns it. The
	 * four-argument form adds an explicit constant flag, which addKey does not offer.
	 */
	IQueryArgument addArgument(String name, int type, Object value);
	
	IQueryArgument addArgument(String name, int type, Object value, boolean constant);
	
	boolean removeArgument(IQueryArgument argument);
	
	/**
	 * A bare null name resolves to this overload at compile time, because the int form cannot take
	 * null.
	 */
	IQueryArgument getArgument(String name);

	IQueryArgument getArgument(int index);
	
	int getArgumentCount();
	
	List<IQueryArgument> getArguments();

	void addKey(IQueryKey key);

	IQueryKey addKey(String name, int type, Object value);

	boolean removeKey(IQueryKey key);
	
	IQueryKey getKey(String name);

	IQueryKey getKey(int index);
	
	int getKeyCount();
	
	List<IQueryKey> getKeys();

	IDataRouter getDataRouter();
}
