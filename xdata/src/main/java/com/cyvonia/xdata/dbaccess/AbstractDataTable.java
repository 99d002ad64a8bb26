package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataTable;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * xData的数据表对象的抽象基类。
 */
public abstract class AbstractDataTable implements IDataTable{

	private String name;
	
	private String title;
	
	private List<IDataField> fields;
	
	private Map<String,IDataField> fieldMap;

	///////////////////////////////////////////////////////////////////////////
	//							Initialize
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 构造方法。
	 * 
	 * @param tableName 表示数据表名称。
	 */
	protected AbstractDataTable(String tableName){
		this.name = tableName;
		// The list keeps insertion order for getFields() and the map gives lookup by name. Both
		// must always hold the same fields.
		this.fields = new ArrayList<IDataField>();
		this.fieldMap = new HashMap<String, IDataField>();
	}
	
	/**
	 * 构造方法。
	 * 
	 * @param tableName 表示数据表名称。
	 * @param optimizer 表示性能优化器。
	 */
	protected AbstractDataTable(String tableName, IPerformanceOptimizer optimizer){
		this.name = tableName;
		// Both collections come from the optimizer's pool, so a null optimizer throws
		// NullPointerException.
		this.fields = optimizer.getCollectionPool().getList(true);
		this.fieldMap = optimizer.getCollectionPool().getMap();
	}

	/**
	 * 添加数据字段。
	 * 
	 * @param field 表示数据字段。
	 * @return 返回已经存在但因为名称相同被覆盖了的数据字段或者数据字段没有发生变化时返回 {@code null}，即被替换为新的 {@code field}。
	 */
	public IDataField addField(IDataField field){
		// Re-adding the same instance returns null and leaves its position unchanged. A replaced
		// field is removed and the new one is appended, so with [a,b,c], replacing b gives
		// [a,c,b'].
		IDataField result = this.fieldMap.put(field.getName(), field);
		if(field == result){
			// 指针相同，表明没有变化。
			return null;
		}
		
		if(result != null){
			this.fields.remove(result);
		}
		
		this.fields.add(field);
		return result;
	}
	
	/**
	 * 移除指定的数据字段。
	 * 
	 * @param field 表示要移除的数据字段。
	 * @return 如果指定的数据字段为当前表的数据字段，而且成功的移除了，将返回 {@code true}，否则返回 {@code false}。
	 */
	public boolean removeField(IDataField field){
		// The result is true only when the field was in the list (matched by equals) and its name
		// was in the map.
		if(this.fields.remove(field)){
			if(this.fieldMap.remove(field.getName()) != null){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 移除指定名称的数据字段。
	 * 
	 * @param fieldName 表示要移除的数据字段名称。
	 * @return 如果指定的数据字段已经存在，而且成功的移除了，将返回 {@code true}，否则返回 {@code false}。
	 */
	public boolean removeField(String fieldName){
		// Lookup is by exact name. The result reflects the list removal.
		IDataField field = this.fieldMap.get(fieldName);
		
		if(field != null){
			this.fieldMap.remove(fieldName);
			return this.fields.remove(field);
		}
		
		return false;
	}
	
	/**
	 * 返回指定名称的数据字段对象。
	 * 
	 * @param fieldName 表示要获取的数据字段名称。
	 * @return 如果存在这样的字段就返回指定名称的数据字段，否则返回 {@code null}。
	 */
	public IDataField getField(String fieldName){
		return this.fieldMap.get(fieldName);
	}

	///////////////////////////////////////////////////////////////////////////
	//							Properties
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xlib.INamable#getName()
	 */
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

	///////////////////////////////////////////////////////////////////////////
	//							Fields
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xdata.IDataFieldContainer#fieldCount()
	 */
	@Override
	public int fieldCount() {
		return this.fields.size();
	}

	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xdata.IDataFieldContainer#getFields()
	 */
	@Override
	public IDataField[] getFields() {
		return this.fields.toArray(new IDataField[this.fields.size()]);
	}
}
