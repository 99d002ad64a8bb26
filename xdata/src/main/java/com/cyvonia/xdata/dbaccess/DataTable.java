/*
 * A concrete data table whose field collections come either from plain collections or from an
 * optimizer's pool, depending on the constructor, and whose conditional field lookup reduces to a
 * plain lookup by name.
 */
package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

/**
 * xData的数据表对象。
 */
public class DataTable extends AbstractDataTable{

	///////////////////////////////////////////////////////////////////////////
	//							Initialize
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 构造方法。
	 * 
	 * @param tableName 表示要构造的数据表名称。
	 */
	public DataTable(String tableName){
		super(tableName);		
	}
	
	/**
	 * 构造方法。
	 * 
	 * @param tableName 表示要构造的数据表名称。
	 * @param optimizer 表示性能优化器。
	 */
	public DataTable(String tableName, IPerformanceOptimizer optimizer){
		super(tableName, optimizer);		
	}

	///////////////////////////////////////////////////////////////////////////
	//							Field
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xdata.IDataTable#findFieldByCondition(java.lang.String, com.cyvonia.xdata.IDataValue[])
	 */
	@Override
	public IDataField findFieldByCondition(String keyName, IDataValue[] conditionValues) {
		// Condition values are ignored, so keyName alone selects the field. For example, "id"
		// returns the field named id whatever the values are, or null if there is none.
		return this.getField(keyName);
	}
}
