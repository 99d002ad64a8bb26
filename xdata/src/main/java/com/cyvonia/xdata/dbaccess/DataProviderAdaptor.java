package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.AbstractDataProvider;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 此类型是为了提供适配器查询功能而设置的结果数据提供者。
 * 
 * @param <TContextData> 表示上下文数据的类型。
 */
public class DataProviderAdaptor<TContextData> extends AbstractDataProvider implements IResultDataProvider{
	
	private long orderNumber;
	
	private IComputable computable;
	
	private IDataContext<TContextData> context;
	
	/**
	 * 构造方法。
	 * 
	 * @param valueID 表示数据值的标识。
	 * @param computable 表示数据值的计算对象。
	 * @param readOnly 表示是否为只读属性。
	 * @param orderNumber 表示顺序号。
	 * @param dataContext 表示数据的上下文对象。
	 * 
	 */
	public DataProviderAdaptor(String valueID, IComputable computable, boolean readOnly, long orderNumber, IDataContext<TContextData> dataContext){
		super(valueID);		
		// readOnly is kept as the FLAG_READONLY bit of the base class.
		this.setFlag(IDataProvider.FLAG_READONLY, readOnly);	
		
		this.orderNumber = orderNumber;		
		this.computable = computable;
		this.context = dataContext;
	}

	/*
	 * See the description in super.
	 */
	@Override
	public long getOrderNumber() {
		return this.orderNumber;
	}
	
	/*
	 * See the description in super.
	 */
	@Override
	public IDataValue getValue(IMessageMonitor monitor) throws ProblemException {
		// The value is computed again on every call against the context given at construction.
		// Nothing is cached.
		return this.computable.compute(this.context, monitor);
	}
	
	/*
	 * See the description in super.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		
		// Only an exact IComputable class request is answered. Any other class, including a
		// subtype, gets null.
		if(IComputable.class.equals(clazz)){
			return (TAdaptor)this.computable;
		}
		
		return null;
	}
}
