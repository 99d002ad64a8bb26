package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.AbstractTypable;

import java.util.Arrays;

/**
 * xData的数据值对象的抽象基类。
 */
public abstract class AbstractDataValue extends AbstractTypable implements IDataValue{
	/**
	 * 表示数据的额外标记。
	 */
	private int kindFlag;
	
	///////////////////////////////////////////////////////////////////////////
	//							Initialize
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 构造方法。
	 * 
	 * @param name 表示数据值的名称。
	 * @param type 表示数据值的类型。
	 */
	public AbstractDataValue(String name, int type){
		super(name, type);
	}
	
	///////////////////////////////////////////////////////////////////////////
	//							Attribute
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@Override
	public int getKind(){
		// Bits read by this class: 1 null, 2 undefined, 4 offset, 8 array. For example, 9 is a
		// null array value and 10 is an undefined array value.
		return this.kindFlag;
	}
	
	/**
	 * 设置数据的额外标记。
	 * 
	 * @param value 表示新的数据的额外标记。
	 */
	public void setKind(int value){
		// The value is stored unchecked. Setting bit 8 requires getValue() to return an Object[],
		// because the comparisons cast it.
		this.kindFlag = value;
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean isValid() {
		// 标记位 1 表示空值。
		if((this.kindFlag & XData.DATA_KIND_NULL) == 0){
			// Only bit 1 is tested, so an undefined value (bit 2 alone) still counts as valid.
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean isNull() {
		if((this.kindFlag & XData.DATA_KIND_NULL) != 0){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean isUndefined() {
		if((this.kindFlag & XData.DATA_KIND_UNDEFINED) != 0){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean isOffset(){
		if((this.kindFlag & XData.DATA_KIND_OFFSET) != 0){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean isArray(){
		if((this.kindFlag & XData.DATA_KIND_ARRAY) != 0){
			return true;
		}else{
			return false;
		}
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean isStatic() {
		// Static is the exact negation of the offset bit (4).
		return !this.isOffset();
	}
	
	///////////////////////////////////////////////////////////////////////////
	//							Equaling
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xlib.AbstractTypable#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		// Name, type and kind are hashed because equals requires all three to match. A null name
		// throws NullPointerException.
		int result = this.getName().hashCode();
		result = prime * result + this.getType();
		result = prime * result + this.kindFlag;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xlib.AbstractTypable#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		
		if(obj instanceof IDataValue){
			IDataValue dataValue = (IDataValue)obj;
			
			if(dataValue.getKind() == this.kindFlag &&
					dataValue.getType() == this.getType() &&
					dataValue.getName().equals(this.getName())){
				// The stored value is compared only after kind, type and name have all matched.
				return this.equalsValue(dataValue);
			}
		}
		
		return false;
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean equalsValue(IDataValue dataValue) {
		// For valid values, the array bit chooses element-wise Arrays.equals or plain equals. For
		// invalid values only the kind bits are compared, so two null values with equal kinds are
		// equal whatever object they hold.
		if(this.isValid()){
			if(this.isArray()){
				if(dataValue.isArray() && Arrays.equals((Object[])this.getValue(), (Object[])dataValue.getValue())){
					return true;
				}else{
					return false;
				}
			}else{
				return dataValue.getValue().equals(this.getValue());
			}
		}else{
			// 是否都同是非法值是要对比其表示的非法数据种类的。
			if(this.getKind() == dataValue.getKind()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public boolean containsValue(IDataValue dataValue, boolean arrayOfContainer) {
		// If either side is invalid, the result depends only on whether the kinds are equal.
		if(this.isValid() && dataValue.isValid()){
			if(this.isArray()){
				if(dataValue.isArray()){
					// this == [1,2,3,4,5]
					// dataValue == [4,5,6]
					// arrayOfContainer == false  >>>
					// RESULT == true
					//
					// this == [1,2,3,4,5]
					// dataValue == [4,5,6]
					// arrayOfContainer == true >>>
					// RESULT == false
					//
					// this == [1,2,3,4,5]
					// dataValue == [1,5]
					// arrayOfContainer == false >>>
					// RESULT == true
					//
					// this == [1,2,3,4,5]
					// dataValue == [1,5]
					// arrayOfContainer == true  >>>
					// RESULT == true
					return this.containsValuesInArray((Object[])dataValue.getValue(), (Object[])this.getValue(), arrayOfContainer);
				}else{
					// this == [1,2,3,4,5]
					// dataValue == 4
					// arrayOfContainer == false  >>>
					// RESULT == true
					//
					// this == [1,2,3,4,5]
					// dataValue == 7
					// arrayOfContainer == true >>>
					// RESULT == false
					return this.containsValueInArray(dataValue.getValue(), (Object[])this.getValue());
				}
			}else{
				// A scalar can only be found inside an array when arrayOfContainer is false. For
				// example, 4 in [1,4,5] gives true.
				if(dataValue.isArray()){
					// this == 4
					// dataValue == [1,5]
					// arrayOfContainer == false  >>>
					// RESULT == false
					//
					// this == 4
					// dataValue == [1,5]
					// arrayOfContainer == true  >>>
					// RESULT == false
					//
					// this == 4
					// dataValue == [1,4,5]
					// arrayOfContainer == true  >>>
					// RESULT == false
					//
					if(!arrayOfContainer){
						return this.containsValueInArray(this.getValue(), (Object[])dataValue.getValue());
					}else{
						return false;
					}
				}else{
					// this == 4
					// dataValue == 5
					return dataValue.getValue().equals(this.getValue());
				}
			}
		}else{
			//如果都是非法值或者其中之一为非法值，都是按照相等来进行比较，根据类型进行比较。
			if(this.getKind() == dataValue.getKind()){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * With arrayOfContainer false, the first element of values found in array returns true. With
	 * true, every element must be present. For example, values [4,7,5] against [1,2,3,4,5] gives
	 * true when false is passed (5 is found) and false when true is passed (7 is missing). Empty
	 * values returns arrayOfContainer.
	 */
	protected boolean containsValuesInArray(Object[] values, Object[] array, boolean arrayOfContainer){
		// this == [1,2,3,4,5]
		// dataValue == [4,5]
		//
		// this == [1,2,3,4,5]
		// dataValue == [4,7,5]
		
		int i = values.length - 1;
		while(i>=0){
			if(this.containsValueInArray(values[i], array) != arrayOfContainer){
				return !arrayOfContainer;
			}
			i--;
		}
		return arrayOfContainer;
	}
	
	protected boolean containsValueInArray(Object value, Object[] array){
		// The scan runs from the last index. A null element matches a null value, and an empty
		// array gives false.
		int i = array.length - 1;
		while(i>=0){
			if(array[i] != null){
				if(array[i].equals(value)){
					return true;
				}
			}else if(value == null){
				return true;
			}
			i--;
		}
		
		return false;
	}

	/*
	 * See the description in super.
	 */
	@Override
	public boolean contains(IDataValue dataValue, boolean arrayOfContainer) {
		// The names must be equal before the values are tested.
		if(this.getName().equals(dataValue.getName())){
			return this.containsValue(dataValue, arrayOfContainer);
		}else{
			return false;
		}
	}
	
	@Override
	public String getTitle(){
		// The title is always the name.
		return this.getName();
	}
}
