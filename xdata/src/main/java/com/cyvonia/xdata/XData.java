/*
 * Static registry and constant table for the engine. Factories for compile contexts, query
 * contexts, query executors and data, plus collection pools, each live in their own static HashMap
 * keyed by a domain string. Each map has register, unregister and get methods. The create helpers
 * look up the factory and return null when none is registered. unregisterDomain clears one domain
 * from all five maps. A lazily created shared message monitor and many int code families complete
 * the class.
 */
package com.cyvonia.xdata;

import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XLib;
import com.cyvonia.xlib.perfor.GlobalCollectionPool;
import com.cyvonia.xlib.perfor.ICollectionPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 *<p>Title: 二代引擎接口通用类</p> 
 */
public class XData {

	/**
	 * DEBUG is read once for this id when the class loads, so later changes to the debug setting
	 * are not seen.
	 */
	public static final String COM_ID = "com.cyvonia.xdata";
	public static final String PLUGIN_ID = COM_ID+".framework";
	public static final boolean DEBUG = XLib.isDebug(COM_ID);
	
	/**
	 * This is not final and defaults to false. While it is false, getCollectionPool only returns
	 * pools that were registered and never creates one.
	 */
	public static boolean USING_SHARED_COLLECTION_POOL;
	
	/*
	 * =========================================
	 * 编译环境相关
	 * =========================================
	 */
	
	private static final Map<String, ICompileContextFactory> s_CompileContextFactoryMap =
			new HashMap<String, ICompileContextFactory>();
	
	/**
	 * put replaces any factory already registered for the same domain, so the last registration
	 * wins.
	 */
	public static final void registerCompileContextFactory(String domain,
			ICompileContextFactory factory) {
		s_CompileContextFactoryMap.put(domain, factory);
	}
	
	public static final void unregisterCompileContextFacotry(String domain) {
		s_CompileContextFactoryMap.remove(domain);
	}

	public static final ICompileContextFactory getCompileContextFactory(String domain) {
		return s_CompileContextFactoryMap.get(domain);
	}
	
	/**
	 * With no factory registered for the domain the result is null, so callers must check it. The
	 * class and monitor go to the factory unchanged.
	 */
	public static final <TContextData> ICompileContext<TContextData> createCompileContext(
			String domain, final Class<TContextData> clazz, final IMessageMonitor monitor) {
		ICompileContextFactory factory = getCompileContextFactory(domain);
		return factory != null ? factory.create(clazz,monitor) : null;
	}

	
	
	/*
	 * =========================================
	 * 查询环境相关
	 * =========================================
	 */
	private static final Map<String, IQueryContextFactory> s_QueryContextFactoryMap = 
			new HashMap<String, IQueryContextFactory>();
	
	/**
	 * This map is separate from the compile registry, so a domain can have a query factory without
	 * a compile factory.
	 */
	public static final void registerQueryContextFactory(String domain,
			IQueryContextFactory factory){
		s_QueryContextFactoryMap.put(domain, factory);
	}
	
	public static final void unregisterQueryContextFactory(String domain){
		s_QueryContextFactoryMap.remove(domain);
	}
	
	public static final IQueryContextFactory getQueryContextFactory(String domain){
		return s_QueryContextFactoryMap.get(domain);
	}
	
	public static final <TContextData> IQueryContext<TContextData> createQueryContext(String domain,
			Class<TContextData> clazz,IMessageMonitor monitor){
		IQueryContextFactory factory = getQueryContextFactory(domain);
		return factory != null ? factory.create(clazz, monitor) : null;
	}
	
	/*
	 * =========================================
	 * 任务执行器相关
	 * =========================================
	 */
	private static final Map<String,IQueryExecutorFactory> s_QueryExecutorFactoryMap =
			new HashMap<String, IQueryExecutorFactory>();
	
	public static final void registerQueryExecutorFactory(String domain, 
			IQueryExecutorFactory factory) {
		s_QueryExecutorFactoryMap.put(domain,factory);
	}
	
	public static final void unregisterQueryExecutorFactory(String domain){
		s_QueryExecutorFactoryMap.remove(domain);
	}
	
	public static final IQueryExecutorFactory getQueryExecutorFactory(String domain){
		return s_QueryExecutorFactoryMap.get(domain);
	}
	
	/**
	 * kind is forwarded unchanged to createExecutor. Null is returned when the domain has no
	 * executor factory.
	 */
	public static final <TContextData> IQueryExecutor<TContextData> createQueryExecutor(String domain,
			Class<TContextData> clazz,int kind,IMessageMonitor monitor){
		IQueryExecutorFactory factory = getQueryExecutorFactory(domain);
		return factory != null ? factory.createExecutor(clazz, kind, monitor) : null;
	}

	/*
	 * =========================================
	 * 数据工厂相关内容
	 * =========================================
	 */
	private static Map<String,IDataFactory> s_dataFactoryMap = new HashMap<String,IDataFactory>();
	
	/**
	 * Unlike the other lookups, this never returns null. A missing domain, or one registered with
	 * null, falls back to DefaultDataFactory.getDefault().
	 */
	public static final IDataFactory getDataFactory(String domain){
		IDataFactory dataFactory = s_dataFactoryMap.get(domain);
		return dataFactory != null ? dataFactory : DefaultDataFactory.getDefault();
	}

	public static final void registerDataFactory(String domain, IDataFactory dataFactory){
		s_dataFactoryMap.put(domain, dataFactory);
	}

	public static final void unregisterDataFactory(String domain){
		s_dataFactoryMap.remove(domain);
	}
	
	
	/*
	 * =========================================
	 * 运行支持类
	 * =========================================
	 */
	private static Map<String, ICollectionPool> s_CollectionPoolMap =
			new HashMap<String, ICollectionPool>();
	
	/**
	 * The lookup creates lazily. If the domain has no pool and USING_SHARED_COLLECTION_POOL is
	 * true, a new GlobalCollectionPool is created and cached. Example: with the flag false and
	 * nothing registered the result is null; with it true the first call creates a pool and every
	 * later call returns that same pool.
	 */
	public static final ICollectionPool getCollectionPool(String domain){
		ICollectionPool pool = s_CollectionPoolMap.get(domain);
		if(pool == null && USING_SHARED_COLLECTION_POOL) {
			pool = new GlobalCollectionPool();
			s_CollectionPoolMap.put(domain, pool);
		}
		return pool;
	}

	public static final void registerCollectionPool(String domain, ICollectionPool pool){
		s_CollectionPoolMap.put(domain, pool);
	}

	public static final void unregisterCollectionPool(String domain){
		s_CollectionPoolMap.remove(domain);
	}
	
	/**
	 * Clears all five per-domain maps but leaves the common monitor alone. Afterwards
	 * getDataFactory still yields the default, and getCollectionPool creates a new pool if the
	 * flag is set.
	 */
	public static final void unregisterDomain(String domain){
		XData.unregisterCompileContextFacotry(domain);
		XData.unregisterQueryContextFactory(domain);
		XData.unregisterQueryExecutorFactory(domain);
		XData.unregisterDataFactory(domain);
		XData.unregisterCollectionPool(domain);
	}
	
	/*
	 * =========================================
	 * 其它相关内容
	 * =========================================
	 */
	private static IMessageMonitor commonMonitor;
	
	/**
	 * Setting null through setCommonMessageMonitor makes the next call create a fresh
	 * NullQueryMonitor, so this never returns null.
	 */
	public static final IMessageMonitor getCommonMessageMonitor(){
		if(commonMonitor == null)
			commonMonitor = new NullQueryMonitor();
		return commonMonitor;
	}
	
	public static final void setCommonMessageMonitor(IMessageMonitor commonMonitor){
		XData.commonMonitor = commonMonitor;
	}
	
	/*
	 * 常用辅助方法
	 */
	
	public static int indexCategory(int category) {
		// Keeps only the lowest 8 bits, e.g. 0x0C0123 & 0xFF = 0x23. A ProblemConstants category,
		// which lies in bits 16 to 23, is dropped entirely.
		return category & 0x000000ff;
	}
	
	/*=========================================
	 * 常用变量定义列表
	 * =========================================
	 */		
	
	/**
	 * 未知项
	 */
	public static final int UNKNOWN = -1;
	
	public static final int FALSE = 0;
	
	public static final int TRUE = 1;
	
	/*
	 * --------------------------------------
	 * 数据状态相关
	 * --------------------------------------
	 */
	/**
	 * 正常类型
	 */
	public static final int DATA_KIND_NORMAL = 0X00000000;
	/**
	 * 空值
	 */
	public static final int DATA_KIND_NULL = 0X00000001;
	/**
	 * 无定义类型，由集合、下标等不相关导致
	 */
	public static final int DATA_KIND_UNDEFINED = 0X00000002;
	
	/**
	 * DATA_KIND values are separate bits (1, 2, 4, 8), so they combine with OR and test with AND,
	 * e.g. NULL | ARRAY = 0x09. NORMAL is 0, the absence of every bit.
	 */
	public static final int DATA_KIND_OFFSET = 0X00000004;	
	
	public static final int DATA_KIND_ARRAY = 0X00000008;
	
	/*
	 * --------------------------------------
	 * 常用数据分类定义
	 * --------------------------------------
	 */
	
	public static final int DATA_CATEGORY_WITH_KEYVALUES			= 0x0000FF00;

	public static final int DATA_CATEGORY_NONE		= 0x00000000;
	/**
	 * 语法树节点
	 */
	public static final int DATA_CATEGORY_ARGUMENT		= 0x00000001;
	/**
	 * 键值
	 */
	public static final int DATA_CATEGORY_KEY		= 0x00000002;
	
	public static final int DATA_CATEGORY_RELYING		= 0x00000003;
	
	/**
	 * RECORD is 0x04 plus the WITH_KEYVALUES bits 0xFF00, so RECORD & WITH_KEYVALUES is non-zero.
	 * Every other category here has those bits clear.
	 */
	public static final int DATA_CATEGORY_RECORD		= 0x0000FF04;
	
	public static final int DATA_CATEGORY_RESULT		= 0x00000005;
	public static final int DATA_CATEGORY_UPDATE		= 0x00000006;
	public static final int DATA_CATEGORY_ASSIGN		= 0x00000007;
	
	public static final int DATA_CATEGORY_STATIC		= 0x00000008;
	
	/**
	 * 自定义
	 */
	public static final int DATA_CATEGORY_CUSTOM		= 0x00000010;
	
	
	/*
	 * --------------------------------------
	 * 常用数据类型定义
	 * 类型=（分类+标识）
	 * --------------------------------------
	 */
	
	public static final int DATA_TYPE_VOID		= 0X00000000;
	/**
	 * Per the rule above, each type adds a high 16-bit part and a low 16-bit part. FLOAT =
	 * 0x00030001 has high part 0x0003 and low part 1. STRING and BOOLEAN share high part 0x0001
	 * with NULL.
	 */
	public static final int DATA_TYPE_NULL		= 0x00010000;
		
	public static final int DATA_TYPE_FLOAT		= 0x00030001;
	public static final int DATA_TYPE_STRING		= 0x00010002;
	public static final int DATA_TYPE_INTEGER		= 0x00030003;
	public static final int DATA_TYPE_BOOLEAN		= 0x00010004;
	
	public static final int DATA_TYPE_DATE		= 0x00000005;
	public static final int DATA_TYPE_DATETIME	= 0x00000006;
	public static final int DATA_TYPE_OBJECT		= 0x00000007;
	/**
	 * GUID and MIXED differ from OBJECT only in the high part (0x0004, 0x0008), so masking with
	 * 0xFFFF maps all three to 7.
	 */
	public static final int DATA_TYPE_GUID		= 0x00040007;
	public static final int DATA_TYPE_MIXED		= 0x00080007;
	
	/**
	 * BIG_DECIMAL below is the same value, so it cannot be told apart from CURRENCY.
	 */
	public static final int DATA_TYPE_CURRENCY	= 0x0002000E;
	
	
	//----DataType 特殊扩展
	public static final int DATA_TYPE_BIG_DECIMAL = DATA_TYPE_CURRENCY;
	
	public static final int DATA_TYPE_ERROR		= 0X0000000F;
	public static final int DATA_TYPE_AUTO		= 0X00000010;
	
	/**
	 * RECORD, RESULT, UPDATE, ASSIGNABLE and STATEMENT each set one bit of the top byte over low
	 * part 7, e.g. RESULT = 0x02000000 | 7. REDIRECT reuses RESULT's value.
	 */
	public static final int DATA_TYPE_RECORD		= 0x01000007;
	
	public static final int DATA_TYPE_RESULT		= 0x02000007;
	public static final int DATA_TYPE_UPDATE		= 0x04000007;
	public static final int DATA_TYPE_ASSIGNABLE = 0x08000007;
	
	public static final int DATA_TYPE_STATEMENT	= 0x10000007;
	
	//----------用于指向另一个表达式
	public static final int DATA_TYPE_REDIRECT	= DATA_TYPE_RESULT;
	
	/*
	 * --------------------------------------
	 * 常用数据优先级
	 * --------------------------------------
	 */
	public static final int DATA_PRIORITY_ABSOLUTE				= 0x00000000;
	
	/**
	 * Priority codes are 0, 2, 4 and 8. The per-source NORMAL and CONDITIONAL pairs below reuse 8
	 * and 4, and FIELD reuses OPTIMAL's 2.
	 */
	public static final int DATA_PRIORITY_OPTIMAL 				= 0x00000002;
	
	public static final int DATA_PRIORITY_CANDIDATE 				= 0x00000004;
	
	public static final int DATA_PRIORITY_DEFAULT 				= 0x00000008;
	
	public static final int DATA_PRIORITY_FIELD 					= 0x00000002;
	
	public static final int DATA_PRIORITY_VALUE_NORMAL			= 0x00000008;
	public static final int DATA_PRIORITY_VALUE_CONDITIONAL		= 0x00000004;
	
	public static final int DATA_PRIORITY_FORMULA_NORMAL			= 0X00000008;
	public static final int DATA_PRIORITY_FORMULA_CONDITIONAL	= 0x00000004;
	
	public static final int DATA_PRIORITY_EXPRESSION_NORMAL		= 0x00000008;
	public static final int DATA_PRIORITY_EXPRESSION_CONDITIONAL	= 0x00000004;
	
	public static final int DATA_PRIORITY_QUERY_NORMAL			= 0x00000008;
	public static final int DATA_PRIORITY_QUERY_CONDITIONAL		= 0x00000004;
	
	public static final int DATA_PRIORITY_KEY_NORMAL				= 0x00000008;
	public static final int DATA_PRIORITY_KEY_CONDITIONAL		= 0x00000004;
	
	/*
	 * --------------------------------------
	 * 关于常用表达式定义
	 * --------------------------------------
	 */

	public static final int FORMULA_KIND_NORMAL = 0x00000000;
	/**
	 * EVALUATE reuses VALUE's 1, and CALCULATE's 3 equals VALUE | CONDITION (1 | 2).
	 */
	public static final int FORMULA_KIND_VALUE = 0x00000001;
	public static final int FORMULA_KIND_CONDITION = 0x00000002;
	public static final int FORMULA_KIND_EVALUATE = 0x00000001;	//估值
	public static final int FORMULA_KIND_CALCULATE = 0x00000003;	//计算
	public static final int FORMULA_KIND_CHECK = 0x00000004;		//检查
	
	
	/**
	 * Visit kinds are single bits in three groups: expression kinds in bits 0 to 3, argument
	 * through statement in bits 8 to 14, and the two value kinds in bits 16 and 17.
	 */
	public static final int VISIT_KIND_NORMAL = 0x00000000;
	public static final int VISIT_KIND_EXPRESSION = 0x00000001;
	public static final int VISIT_KIND_VALUE_EXPRESSION = 0x00000002;
	public static final int VISIT_KIND_CONDITION_EXPRESSION = 0x00000004;
	public static final int VISIT_KIND_COMPILED_EXPRESSION = 0x00000008;
	public static final int VISIT_KIND_ARGUMENT = 0x00000100;
	public static final int VISIT_KIND_KEY = 0x00000200;
	public static final int VISIT_KIND_COLUMN = 0x00000400;
	public static final int VISIT_KIND_GROUPBY = 0x00000800;
	public static final int VISIT_KIND_ORDERBY = 0x00001000;
	public static final int VISIT_KIND_RELYING = 0x00002000;
	public static final int VISIT_KIND_STATEMENT = 0x00004000;
	
	
	public static final int VISIT_KIND_ARGUMENT_VALUE = 0x00010000;
	public static final int VISIT_KIND_KEY_VALUE = 0x00020000;
	
	//visitor 分类
	public static final int VISIT_KIND_COMPILE = 0x00037F0F;
	/**
	 * COMPILE (0x00037F0F) is the OR of every visit bit above. 0x0F covers the four expression
	 * bits, 0x7F00 the seven bits from 0x100 to 0x4000, and 0x30000 the two value bits. BUILD,
	 * ORDER and ACCESS use the same mask.
	 */
	public static final int VISIT_KIND_BUILD = VISIT_KIND_COMPILE;
	public static final int VISIT_KIND_ORDER = VISIT_KIND_COMPILE;
	public static final int VISIT_KIND_ACCESS = VISIT_KIND_COMPILE;
	
	//匹配度
	public static final int MATCH_COMPLITE = 0x00000001;
	public static final int MATCH_MISS = 0x00000000;
	
	
	/**
	 * These are consecutive codes 0 to 10, not bits, so OR-ing two yields another kind's code,
	 * e.g. 1 | 2 = 3.
	 */
	public static final int PROBLEM_KIND_UNKNOWN = 0;
	public static final int PROBLEM_KIND_PROGRAM = 1;
	public static final int PROBLEM_KIND_COMPILE = 2;
	public static final int PROBLEM_KIND_EXAMINE = 3;
	public static final int PROBLEM_KIND_INITIALIZE = 4;
	public static final int PROBLEM_KIND_EXECUTE = 5;
	public static final int PROBLEM_KIND_RESULT = 6;
	public static final int PROBLEM_KIND_CHECK = 7;
	public static final int PROBLEM_KIND_UPDATE = 8;
	public static final int PROBLEM_KIND_ASSIGN = 9;
	public static final int PROBLEM_KIND_CUSTOM = 10;
	
	
	/*
	 * ---------------------------------
	 * 关于状态定义
	 * 0x	便于调试
	 * 00	所属环境
	 * 0z	具体状态
	 * ---------------------------------
	 */
	public static final int STATUS_NONE = 0x00000000;
	
	/**
	 * Following the layout note above, the low byte holds the state. INITIALIZING through CANCEL
	 * run 1 to 8, with the higher bytes 0.
	 */
	public static final int STATUS_INITIALIZING = 0x00000001;
	public static final int STATUS_INITIALIZED = 0x00000002;
	
	public static final int STATUS_READY = 0x00000003;
	public static final int STATUS_EXECUTE = 0x00000004;
	public static final int STATUS_PAUSE = 0x00000005;
	public static final int STATUS_COMPLETE = 0x00000006;
	public static final int STATUS_FAILED = 0x00000007;
	public static final int STATUS_CANCEL = 0x00000008;
	
	public static final int STATUS_DISPOSED = 0x000000FF;
	
	//相关级别定义

	public static final int RELYING_LEVEL_WEEK = 0x00000000;
	/**
	 * The numeric order is WEEK < MIDDLE < STRONG.
	 */
	public static final int RELYING_LEVEL_MIDDLE = 0x00000001;
	public static final int RELYING_LEVEL_STRONG = 0x00000002;
	
	
	/*
	 * 常用集合函数定义
	 */
	public static final int SET_FUN_KIND_NONE = 0;
	public static final int SET_FUN_KIND_COUNT = 0;
	public static final int SET_FUN_KIND_SUM = 0;
	public static final int SET_FUN_KIND_AVERAGE = 0;
	
	/*
	 * 执行器类型
	 */
	public static final int EXECUTOR_KIND_DEFAULT = 0x00000000;
	/**
	 * EVALUATE, CALCULATE and CHECK carry the same values (1, 3, 4) as the matching FORMULA_KIND
	 * constants, and QUERY shares 1 with EVALUATE.
	 */
	public static final int EXECUTOR_KIND_QUERY = 0x00000001;
	public static final int EXECUTOR_KIND_EVALUATE = 0x00000001;
	public static final int EXECUTOR_KIND_CALCULATE = 0x00000003;
	public static final int EXECUTOR_KIND_CHECK = 0x00000004;

	/**
	 * Flags are single bits 1<<0 through 1<<5 that combine with OR, e.g. CONSTANT | STATIC = 6.
	 * NONE is 0.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_IGNORE = 1;
	public static final int FLAG_CONSTANT = 1<<1;
	public static final int FLAG_STATIC = 1<<2;
	public static final int FLAG_GLOBAL = 1<<3;
	public static final int FLAG_FULL = 1 <<4;
	public static final int FLAG_REDIRECT = 1<<5;	
	
	//统计类型
	public static final int STAT_KIND_NONE = 0x00000000;
	/**
	 * The values run 0 to 8 in the same order as the entries of STAT_EXPRESSIONS.
	 */
	public static final int STAT_KIND_SUM = 0x00000001;
	public static final int STAT_KIND_COUNT = 0x00000002;
	public static final int STAT_KIND_AVG = 0x00000003;
	public static final int STAT_KIND_MAX = 0x00000004;
	public static final int STAT_KIND_MIN = 0x00000005;
	public static final int STAT_KIND_FIRST = 0x00000006;
	public static final int STAT_KIND_LAST = 0x00000007;
	public static final int STAT_KIND_CUMULATE = 0x00000008;

	/**
	 * There are nine entries, one per STAT_KIND value: index 0 is empty, SUM = 1 gives "SUM" and
	 * MIN = 5 gives "MIN". An index outside 0 to 8 throws ArrayIndexOutOfBoundsException.
	 */
	public static final String[] STAT_EXPRESSIONS = new String[]{
		"","SUM","COUNT","AVG","MAX","MIN","FIRST","LAST","LJ"
	};
	
	/*
	 * ========================================
	 * 访问方式种类定义
	 * ========================================
	 */
	/**
	 * 普通方式
	 */
	public static final int ACCESS_KIND_NORMAL = 0x0000000;
	/**
	 * 赋值方式
	 */
	public static final int ACCESS_KIND_ASSIGN = 0x00000001;
	/**
	 * 原生方式
	 */
	public static final int ACCESS_KIND_NATIVE = 0x00000002;
	/**
	 * 对应统计方式
	 */
	public static final int ACCESS_KIND_STAT = 0x00000003;
	/**
	 * 指定顺序方式
	 */
	public static final int ACCESS_KIND_ORDERLY = 0x00000004;
	
	/*
	 * =================================================
	 * 常用数据属性定义
	 * =================================================
	 */
	
	public static final String PROPERTY_DEFAULT_ENTITY = "_default_entity";
	public static final String PROPERTY_DEFAULT_FORM = "_default_form";
	
	/**
	 * Each pattern has two positional placeholders. Filling {0} with A and {1} with B yields "A.B"
	 * and "A[B]".
	 */
	public static final String FORMAT_TABLE_FIELD = "{0}.{1}";
	public static final String FORMAT_ENTITY_PROPERTY = "{0}[{1}]";
	
	
}
