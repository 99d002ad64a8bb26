/*
 * Query block base that keeps its arguments and keys in lists taken from the performance
 * optimizer's collection pool, and hands callers unmodifiable views of those lists. It also holds
 * string properties in an array managed by PropertyUtil, bit flags in a FlagHolder, and a
 * SimpleDataRouter. accept visits the arguments first, then the keys, then whatever the superclass
 * visits. dispose clears the lists and disposes the router, and isDisposed checks whether flagData
 * has been nulled.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IDataRouter;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.query.AbstractRelyingManager;
import com.cyvonia.xdata.query.SimpleDataRouter;
import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;
import com.cyvonia.xlib.utils.FlagHolder;
import com.cyvonia.xlib.utils.PropertyUtil;

import java.util.Collections;
import java.util.List;

public abstract class AbstractQueryBlock extends AbstractRelyingManager implements IQueryBlock,IContainerVisiable {
	/**
	 * Setting this to null in dispose is what isDisposed uses to report a disposed block.
	 */
	private FlagHolder flagData = new FlagHolder();
	/**
	 * PropertyUtil may return a different array from setProperty, so this field is reassigned on
	 * every write.
	 */
	private String[] propertyData;
	private List<IQueryArgument> arguments;
	private List<IQueryKey> keys;
	private List<IQueryArgument> readOnlyArguments;
	private List<IQueryKey> readOnlyKeys;
	private IDataRouter dataRouter = new SimpleDataRouter(); 
	
	public AbstractQueryBlock(IPerformanceOptimizer pfrOpt) {
		super(pfrOpt);
		arguments = pfrOpt.getCollectionPool().getList(true);
		keys = pfrOpt.getCollectionPool().getList(true);
		// The views wrap the live lists, so arguments and keys added later show up through them,
		// while callers cannot modify the lists through them.
		readOnlyArguments = Collections.unmodifiableList(arguments);
		readOnlyKeys = Collections.unmodifiableList(keys);
	}
	
	@Override
	public void dispose(){
		this.propertyData = null;		
		if(arguments != null) arguments.clear();
		if(keys != null) keys.clear();
		if(dataRouter != null) dataRouter.dispose();
		readOnlyArguments = null;
		readOnlyKeys = null;
		arguments = null;
		flagData = null;
	}
	
	public boolean isDisposed(){
		if(flagData == null) return true;
		return false;
	}
	
	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor) {
		this.acceptArguments(visitor,data,monitor);
		this.acceptKeys(visitor,data,monitor);
		super.accept(visitor,data,monitor);
	}
	/**
	 * Each argument is visited as a leaf and is not descended into. exitChild runs only when
	 * enterChild returns true for that argument.
	 */
	protected <TData> void acceptArguments(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor){
		if(visitor.interest(XData.VISIT_KIND_ARGUMENT)) {
			for(int i = 0; i < this.arguments.size(); i++){
				IQueryArgument argument = this.arguments.get(i);
				if(visitor.enterChild(XData.VISIT_KIND_ARGUMENT, argument, this, data, monitor)){
					visitor.exitChild(XData.VISIT_KIND_ARGUMENT, argument, this, data, monitor);
				}
			}
		}
	}
	protected <TData> void acceptKeys(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor){
		if(visitor.interest(XData.VISIT_KIND_KEY)) {
			for(int i = 0; i < this.keys.size(); i++){
				IQueryKey key = this.keys.get(i);
				if(visitor.enterChild(XData.VISIT_KIND_KEY, key, this, data, monitor)){
					visitor.exitChild(XData.VISIT_KIND_KEY, key, this, data, monitor);
				}
			}
		}
	}
	
	@Override
	public void addArgument(IQueryArgument argument) {
		this.arguments.add(argument);
	}

	@Override
	public IQueryArgument addArgument(String argu, int type, Object defValue) {
		return addArgument(argu,type,defValue,false);
	}
	
	@Override
	public IQueryArgument addArgument(String name, int type, Object defaultValue, boolean constant) {
		IDataValue defValue = null;
		if(defaultValue instanceof IDataValue){
			defValue = (IDataValue)defaultValue;
		}else if(defaultValue != null){
			defValue = DefaultDataFactory.getDefault().getValue(name, type, defaultValue);
		}else{
			if(constant){
				throw new IllegalArgumentException(new StringBuilder().append("常量[")
						.append(name).append("]的值不能为null。如果确实要表示null，请使用IDataValue.NULL来表示。")
						.append("如果想在条件中忽略该常量，请使用IDataValue.UNDEFINED。")
						.toString());
			}
		}
		IQueryArgument argument = null;
		// A constant becomes a QueryConstant, whose text form is "$name". Otherwise the result is
		// a QueryArgument, whose text form is "@name".
		if(constant){
			argument = new QueryConstant(name,type,defValue);
		}else{
			argument = new QueryArgument(name,type,defValue);
		}
		this.addArgument(argument);
		return argument;
	}

	@Override
	public boolean removeArgument(IQueryArgument argument) {
		// List.remove uses equals. For a QueryArgument this matches by name, so the first argument
		// with the same name is the one removed.
		return this.arguments.remove(argument);
	}

	@Override
	public IQueryArgument getArgument(String argu) {
		for(int i = 0; i < this.arguments.size(); i++){
			IQueryArgument argument = this.arguments.get(i);
			if(argu.equals(argument.getName())){
				return argument;
			}
		}
		return null;
	}

	@Override
	public IQueryArgument getArgument(int index) {
		// An index outside 0 to getArgumentCount()-1 makes the list throw
		// IndexOutOfBoundsException.
		return this.arguments.get(index);
	}

	@Override
	public int getArgumentCount() {
		return this.arguments.size();
	}

	@Override
	public List<IQueryArgument> getArguments() {
		return this.readOnlyArguments;
	}
	
	@Override
	public void addKey(IQueryKey key) {
		this.keys.add(key);
	}

	@Override
	public IQueryKey addKey(String fieldName, int type, Object defaultValue) {
		IDataValue defValue = null;
		if(defaultValue instanceof IDataValue){
			defValue = (IDataValue)defaultValue;
		}else if(defaultValue != null){
			defValue = DefaultDataFactory.getDefault().getValue(fieldName,type,defaultValue);
		}
		IQueryKey key = new QueryKey(fieldName,type,defValue);
		this.addKey(key);
		return key;
	}

	@Override
	public boolean removeKey(IQueryKey key) {
		return this.keys.remove(key);
	}

	@Override
	public IQueryKey getKey(String fieldName) {
		for(int i = 0; i < this.keys.size(); i++){
			IQueryKey key = this.keys.get(i);
			if(fieldName.equals(key.getName())){
				return key;
			}
		}
		return null;
	}

	@Override
	public IQueryKey getKey(int index) {
		return this.keys.get(index);
	}

	@Override
	public int getKeyCount() {
		return this.keys.size();
	}

	@Override
	public List<IQueryKey> getKeys() {
		return this.readOnlyKeys;
	}

	@Override
	public IDataRouter getDataRouter() {
		return this.dataRouter;
	}

	@Override
	public String getProperty(String name) {
		// Stored values are cast to String when read back.
		return (String)PropertyUtil.getProperty(propertyData, name);
	}

	@Override
	public void setProperty(String name, String value) {
		propertyData = PropertyUtil.setProperty(propertyData, name, value);
	}

	public String[] getPropertyNames() {
		return PropertyUtil.getPropertyNames(propertyData);
	}

	public boolean getFlag(int flag) {
		return this.flagData.getFlag(flag);
	}

	public void setFlag(int mask, boolean flag) {
		this.flagData.setFlag(mask, flag);
	}

	@Override
	public Integer getFlagValue() {
		return this.flagData.getFlagValue();
	}

	@Override
	public void setFlagValue(Integer flagBits) {
		this.flagData.setFlagValue(flagBits);
	}
}
