/*
 * Keeps three registries keyed by name, for query statements, formula functions and formula
 * macros, and serves lookups, prefix listings and registrations by choosing a registry from the
 * requested class or from the definition's runtime type. The maps are either plain HashMaps or
 * borrowed from an optimizer's collection pool, depending on the constructor. dispose clears the
 * maps, hands pooled ones back and nulls the fields, and isDisposed reports that state, so the
 * map-based methods need a provider that is not yet disposed. Field lookup resolves a table
 * through findTableByCondition and then asks that table for the field.
 */
package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataTable;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.IFormulaMacro;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * xData的数据定义提供者对象的抽象基类。
 * 
 * <p>
 * <b>同步说明</b><br>
 * 此对象是线程异步的。
 * </p>
 * 
 * <p>
 * <b>监测要点</b><br>
 * 在拥有消息监视器参数的方法中，此对象的实现类必须在方法的开始和结尾通告消息监视器，具体的通告内容如下所示。
 * <ul>
 * <li><i>enter</i> -  <b>{@code AbstractDataDefineProvider.class, this.getClass().getSimpleName(), <i>&lt;MethodName&gt;</i>}</b> 表示资源请求事件，其中的 <i>&lt;MethodName&gt;</i> 表示方法名称。</li>
 * <li><i>enterCancelable</i> -  <b>{@code AbstractDataDefineProvider.class, this.getClass().getSimpleName()}</b> 表示时间事件。</li>
 * <li><i>exit</i> -  <b>{@code AbstractDataDefineProvider.class, this.getClass().getSimpleName(), <i>&lt;MethodName&gt;</i>}</b> 表示资源处理完成事件，其中的 <i>&lt;MethodName&gt;</i> 表示方法名称。</li>
 * <li><i>exitCancelable</i> -  <b>{@code AbstractDataDefineProvider.class, this.getClass().getSimpleName()}</b> 表示时间事件。</li>
 * <li><i>subText</i> -  自行拟定。</li>
 * <li><i>message</i> -  自行拟定。</li>
 * </ul>
 * </p>
 * 
 * @param <TContextData> 此类型参数表示上下文数据的类型。
 */
public abstract class AbstractDataDefineProvider<TContextData> implements IDataDefineProvider<TContextData>{
	
	///////////////////////////////////////////////////////////////////////////
	//							Internal
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 性能优化对象。
	 */
	private IPerformanceOptimizer parOptimizer;

	///////////////////////////////////////////////////////////////////////////
	//							Definition
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 查询语句定义映射表。
	 */
	private Map<String, IQueryStatement> statementMap;
	
	/**
	 * 公式函数定义映射表。
	 */
	private Map<String, IFormulaFunction> funMap;
	
	/**
	 * 公式宏定义映射表。
	 */
	private Map<String, IFormulaMacro> macroMap;

	///////////////////////////////////////////////////////////////////////////
	//							Attribute
	///////////////////////////////////////////////////////////////////////////
	
	/**
	 * 构造方法。
	 * 
	 * <p>此构造方法不会创建性能优化对象，优化表现一般。</p>
	 */
	public AbstractDataDefineProvider(){
		// parOptimizer stays null here, which later makes dispose skip handing the maps back to a
		// pool.
		this.statementMap = new HashMap<String, IQueryStatement>();
		this.funMap = new HashMap<String, IFormulaFunction>();		
		this.macroMap = new HashMap<String, IFormulaMacro>();	
	}
	
	/**
	 * 构造方法。
	 * 
	 * <p>此构造方法始终创建性能优化对象，优化表现更好。</p>
	 */
	public AbstractDataDefineProvider(IPerformanceOptimizer parOptimizer){
		// The optimizer must be non-null because it is dereferenced at once; it is kept so that
		// dispose can return these three maps to the same pool.
		this.parOptimizer = parOptimizer;		
		this.statementMap = parOptimizer.getCollectionPool().getMap();
		this.funMap = parOptimizer.getCollectionPool().getMap();
		this.macroMap = parOptimizer.getCollectionPool().getMap();	
	}

	/**
	 * 返回性能优化对象。
	 * 
	 * @return 返回性能优化对象。
	 */
	protected IPerformanceOptimizer getPerforOptimizer(){
		// Returns null when the provider was built with the no-argument constructor.
		return this.parOptimizer;
	}	
		
	///////////////////////////////////////////////////////////////////////////
	//							Data Define
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <TDataDefine> TDataDefine findDataDefine(Class<TDataDefine> clazz, Object[] params, TContextData contextData, IMessageMonitor monitor) {
		// Only params[0] is read, cast to String, so params needs at least one String element.
		// Matching uses exact class equality, so a subinterface's class token falls through to
		// null.
		if(IFormulaFunction.class.equals(clazz)){
			return (TDataDefine)this.funMap.get((String)params[0]);
		}else if(IFormulaMacro.class.equals(clazz)){
			return (TDataDefine)this.macroMap.get((String)params[0]);
		}else if(IQueryStatement.class.equals(clazz)){
			return (TDataDefine)this.statementMap.get((String)params[0]);
		}
		
		// Any other requested class yields null.
		return null;
	}
	
	/*
	 * See the description in super.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public <TDataDefine> Collection<? extends TDataDefine> listDataDefine(Class<TDataDefine> clazz, Object[] params, TContextData contextData, IMessageMonitor monitor) {
		
		// list stays null for an unsupported class, so the caller gets null rather than an empty
		// collection.
		Collection<TDataDefine> list = null;
		
		if(IFormulaFunction.class.equals(clazz)){
			// A null prefix keeps every entry. For example, prefix "sum" keeps "sumIf" and drops
			// "avg". Result order follows the HashMap's key order.
			String prefix = this.getListPrefix(params);
			list = new ArrayList<TDataDefine>();
			for(String fn : this.funMap.keySet()){
				if(prefix==null || fn.startsWith(prefix)){
					list.add((TDataDefine)this.funMap.get(fn));
				}
			}
			return list;
		}
		
		if(IFormulaMacro.class.equals(clazz)){
			String prefix = this.getListPrefix(params);
			list = new ArrayList<TDataDefine>();
			for(String fn : this.macroMap.keySet()){
				if(prefix==null || fn.startsWith(prefix)){
					list.add((TDataDefine)this.macroMap.get(fn));
				}
			}
			return list;
		}
		
		if(IQueryStatement.class.equals(clazz)){
			String prefix = this.getListPrefix(params);
			list = new ArrayList<TDataDefine>();
			for(String sn : this.statementMap.keySet()){
				if(prefix==null || sn.startsWith(prefix)){
					list.add((TDataDefine)this.statementMap.get(sn));
				}
			}
			return list;
		}
		
		// Reached only for an unsupported class, and list is still null here.
		return list;
	}

	/**
	 * 返回当实现 {@linkplain #listDataDefine(Class, Object[], Object, IMessageMonitor)}
	 * 等方法时所需的列举名称前缀。
	 * 
	 * @param params 表示传入的参数。
	 * @return 返回列举所需的名称前缀。如果此前缀是空的，将返回 {@code null}，即不限定只按这个前缀进行列举。
	 */
	protected String getListPrefix(Object[] params){
		// Null params, a null first element and an empty string all become null, which lists
		// everything; a non-null params needs at least one element.
		String prefix = params != null ? (String)params[0] : null;
		if(prefix != null && prefix.length() == 0){
			prefix = null;
		}
		
		return prefix;
	}
	/*
	 * See the description in super.
	 */
	@Override
	public <TDataDefine> void putDataDefine(TDataDefine dataDefine,	Object[] params, TContextData contextData, IMessageMonitor monitor) {
		// Dispatch uses instanceof, so subtypes are accepted. The checks run in this order, so an
		// object that is both a function and a macro lands only in funMap. The definition must
		// also implement INamable, a later entry with the same name replaces the earlier one, and
		// other types are ignored.
		if(dataDefine instanceof IFormulaFunction){
			this.funMap.put(((INamable)dataDefine).getName(), (IFormulaFunction)dataDefine);
		}else if(dataDefine instanceof IFormulaMacro){
			this.macroMap.put(((INamable)dataDefine).getName(), (IFormulaMacro)dataDefine);
		}else if(dataDefine instanceof IQueryStatement){
			this.statementMap.put(((INamable)dataDefine).getName(), (IQueryStatement)dataDefine);
		}
	}	

	///////////////////////////////////////////////////////////////////////////
	//							Data Table
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * (non-Javadoc)
	 * @see com.cyvonia.xdata.IDataDefineProvider#findFieldByCondition(java.lang.String, java.lang.String, com.cyvonia.xdata.IDataValue[], java.lang.Object, com.cyvonia.xlib.IMessageMonitor)
	 */
	@Override
	public IDataField findFieldByCondition(String keyName, String entityName, IDataValue[] conditionValues, TContextData contextData, IMessageMonitor monitor) {
		try{
			// enter and exit sit in try/finally so that exit is always posted, even when the
			// lookup throws; monitor must be non-null.
			monitor.enter(AbstractDataDefineProvider.class, this.getClass().getSimpleName(), "findFieldByCondition"); //$NON-NLS-1$
			
			IDataTable table = this.findTableByCondition(entityName, conditionValues, contextData, monitor);
			// When no table matches, the result is null without asking any table.
			return table != null ? table.findFieldByCondition(keyName, conditionValues) : null;
		}finally{
			monitor.exit(AbstractDataDefineProvider.class, this.getClass().getSimpleName(), "findFieldByCondition"); //$NON-NLS-1$
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//							Dispose
	///////////////////////////////////////////////////////////////////////////
	
	/*
	 * See the description in super.
	 */
	@Override
	public void dispose() {
		
		// The guard stops a second dispose from clearing maps again or pushing null maps into the
		// pool. Clearing comes first so that the pool receives empty maps.
		if(!this.isDisposed()){
			this.funMap.clear();
			this.macroMap.clear();
			this.statementMap.clear();
			
			if(this.parOptimizer != null){
				this.parOptimizer.getCollectionPool().putMap(this.funMap);
				this.parOptimizer.getCollectionPool().putMap(this.macroMap);
				this.parOptimizer.getCollectionPool().putMap(this.statementMap);
			}
		}
		
		// Nulling the maps is what marks the provider as disposed, because isDisposed tests
		// statementMap.
		this.funMap = null;
		this.macroMap = null;
		this.statementMap = null;
	}

	/**
	 * 返回此对象是否已经被释放。
	 * 
	 * @return 如果已经释放返回 {@code true}，否则返回 {@code false}。
	 */
	public boolean isDisposed() {
		// Checking statementMap alone is enough because dispose nulls all three maps together.
		if(this.statementMap == null){
			return true;
		}else{
			return false;
		}
	}
}
