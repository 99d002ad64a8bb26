package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IComparator;

/**
 * {@linkplain IDataValue}的默认实现。
 */
public final class DataValue extends AbstractDataValue implements IDataValue {

	///////////////////////////////////////////////////////////////////////////
	//							Initialize
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 表示数据的值。
	 */
	private Object value;

	/**
	 * 构造方法。
	 * 
	 * @param name
	 *            表示数据值的名称。
	 * @param type
	 *            表示数据值的类型。
	 * @param value
	 *            表示数据值的数值对象。
	 */
	DataValue(String name, int type, Object value) {
		// Kind 0 sets no bits, so the value is valid and is not undefined, offset or array.
		this(name, type, value, XData.DATA_KIND_NORMAL);
	}

	/**
	 * 构造方法。
	 * 
	 * @param name
	 *            表示数据值的名称。
	 * @param type
	 *            表示数据值的类型。
	 * @param value
	 *            表示数据值的数值对象。
	 * @param kind
	 *            表示数据值的额外标识属性。
	 */
	DataValue(String name, int type, Object value, int kind) {
		super(name, type);

		// The value is kept as given without a copy. With bit 8 set in kind it must be an
		// Object[].
		this.value = value;
		this.setKind(kind);
	}

	///////////////////////////////////////////////////////////////////////////
	//							Properties
	///////////////////////////////////////////////////////////////////////////

	/*
	 * See the description in super.
	 */
	@Override
	public Object getValue() {
		return value;
	}

	/**
	 * 设置数据的值。
	 * 
	 * @param value 表示新的数据值。
	 */
	public void setValue(Object value) {
		this.value = value;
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
		// The stored value is added to the base hash of name, type and kind. A null value
		// contributes 0.
		result = prime * result + ((value != null) ? value.hashCode() : 0);
		return result;
	}

	///////////////////////////////////////////////////////////////////////////
	//							Conversion
	///////////////////////////////////////////////////////////////////////////

	/*
	 * See the description in super.
	 */
	@Override
	public String toString() {
		// Text formatting, comparison and conversion all go through
		// DefaultDataFactory.getDefault() with this object.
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
	public IDataValue clone(String newName) {
		// The clone shares the same value object and keeps type and kind. Only the name changes.
		return new DataValue(newName, this.getType(), this.getValue(), this.getKind());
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
		// This class has no comparator. DataValue2 is the variant that carries one.
		return null;
	}
}
