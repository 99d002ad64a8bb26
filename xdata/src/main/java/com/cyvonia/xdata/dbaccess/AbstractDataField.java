/*
 * Base for data fields that fixes a field's name, type code and owning table at construction and
 * leaves only the display title settable. Equality is by value across every IDataField
 * implementation: two fields are equal when their names match and their tables report the same
 * name. Fields built on distinct table objects that share a table name are therefore
 * interchangeable as keys in hash sets and maps.
 */
package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataTable;

/**
 * xData的数据字段对象的抽象基类。
 */
public abstract class AbstractDataField implements IDataField{

	private final String name;
	
	private final int type;
	
	/**
	 * Must be non-null whenever hashCode or equals is called, since both read the table's name.
	 */
	private final IDataTable parent;
	
	/**
	 * The only mutable property; it takes no part in hashing or equality, so a field can be
	 * retitled while it is held in a hash set.
	 */
	private String title;

	///////////////////////////////////////////////////////////////////////////
	//							Initialize
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 构造方法。
	 * 
	 * @param fieldName 表示数据字段名称。
	 * @param fieldType 表示数据字段类型。
	 * @param parent 表示所属数据表。
	 */
	protected AbstractDataField(String fieldName, int fieldType, IDataTable parent){
		this.name = fieldName;
		this.type = fieldType;
		this.parent = parent;
	}

	///////////////////////////////////////////////////////////////////////////
	//							Properties
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public String getName() {
		return this.name;
	}
	
	@Override
	public String getTitle(){
		return title;
	}
	
	public void setTitle(String title){
		this.title = title;
	}

	@Override
	public int getType() {
		return this.type;
	}

	@Override
	public IDataTable parent() {
		return this.parent;
	}

	///////////////////////////////////////////////////////////////////////////
	//							Equaling
	///////////////////////////////////////////////////////////////////////////
	
	@Override
	public int hashCode() {
		// Fields are equal by the name of their table and their own name.
		return 31 * this.parent.getName().hashCode() + this.name.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj){
			return true;
		}
		// Matches any IDataField implementation, not only subclasses of this one; a candidate with
		// no table never matches, even with the same name.
		if(obj instanceof IDataField){
			IDataField field = (IDataField)obj;
			return this.name.equals(field.getName()) && field.parent() != null
					&& this.parent.getName().equals(field.parent().getName());
		}
		return false;
	}
}
