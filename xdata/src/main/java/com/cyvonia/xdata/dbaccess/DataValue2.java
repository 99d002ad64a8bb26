package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IComparator;

/**
 * {@linkplain IDataValue}的默认实现。<br>此对象可以自定义了比较器对象。
 */
public final class DataValue2 extends AbstractDataValue implements IDataValue{

	///////////////////////////////////////////////////////////////////////////
	//							Initialize
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 表示数据的比较器对象。
	 */
	private final IComparator<Object> comparator;
	
	/**
	 * 表示数据的值。
	 */
	private Object value;
	
	/**
	 * 构造方法。
	 * 
	 * @param name 表示数据值的名称。
	 * @param type 表示数据值的类型。
	 * @param value 表示数据值的数值对象。
	 * @param comparator 表示数据的比较器对象。
	 */
	DataValue2(String name, int type, Object value, IComparator<Object> comparator){
		// Kind 0 sets no bits, so the value is valid and is not undefined, offset or array.
		this(name, type, value, comparator, XData.DATA_KIND_NORMAL);
	}
	
	/**
	 * 构造方法。
	 * 
	 * @param name 表示数据值的名称。
	 * @param type 表示数据值的类型。
	 * @param value 表示数据值的数值对象。
	 * @param comparator 表示数据的比较器对象。
	 * @param kind 表示数据值的额外标识属性。
	 */
	DataValue2(String name, int type, Object value, IComparator<Object> comparator, int kind){
		super(name, type);
		
		// The comparator is fixed at construction and cannot be replaced later. Nothing here
		// rejects null.
		this.comparator = comparator;
		// The value is kept as given without a copy. With bit 8 set in kind it must be an
		// Object[].
		this.value = value;
		this.setKind(kind);
	}

	///////////////////////////////////////////////////////////////////////////
	//							Equaling
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The comparator is not part of the hash, and the inherited equals ignores it too. Two
		// values differing only in comparator are therefore equal.
		result = prime * result + ((this.value != null)?this.value.hashCode():0);
		return result;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//							Properties
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@Override
	public Object getValue(){
		return this.value;
	}
	
	/**
	 * 设置数据的值。
	 * 
	 * @param value 表示新的数据值。
	 */
	public void setValue(Object value){
		this.value = value;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//							Conversion
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@Override
	public String toString(){
		// Text formatting, comparison and conversion go through DefaultDataFactory.getDefault()
		// with this object.
		return DefaultDataFactory.getDefault().toString(this);
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public void toString(StringBuilder builder) {
		DefaultDataFactory.getDefault().toString(this, builder);
	}

	/*
	 * See the description in super.
	 */
	@Override
	public double compare(IDataValue dataValue) {
		return DefaultDataFactory.getDefault().compare(this, dataValue);
	}

	/*
	 * See the description in super.
	 */
	@Override
	public IDataValue convert(int type) {
		return DefaultDataFactory.getDefault().convert(this, type);
	}
	
	///////////////////////////////////////////////////////////////////////////
	//							Cloning
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@Override
	public IDataValue clone(String newName){
		// The clone keeps the same comparator, type and kind, and shares the value object. Only
		// the name changes.
		return new DataValue2(newName, this.getType(), this.getValue(), this.getComparator(), this.getKind());
	}
	
	///////////////////////////////////////////////////////////////////////////
	//							Comparing
	///////////////////////////////////////////////////////////////////////////

	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xdata.IDataValue#getComparator()
	 */
	@Override
	public IComparator<Object> getComparator() {
		// This returns the comparator given at construction, possibly null.
		return this.comparator;
	}

}
