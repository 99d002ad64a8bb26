/*
 * A concrete table field that needs a DataTable parent and renders as the parent table's name and
 * its own name through the table-field formatter.
 */
package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.Formaters;

/**
 * xData的数据字段对象。
 */
public class DataField extends AbstractDataField{

	public DataField(String fieldName, int fieldType, DataTable parent) {
		super(fieldName, fieldType, parent);
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public String toString(){
		return Formaters.format(Formaters.FORMATER_TABLE_FIELD, this.parent().getName(),this.getName());
	}
}
