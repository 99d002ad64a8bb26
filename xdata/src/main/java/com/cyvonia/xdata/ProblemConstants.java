/*
 * Integer codes that classify and identify problems. Categories are ints in steps of 0x010000,
 * from the common category 0 up to 0x0D0000. Error codes are shorts numbered upward from 0x0001,
 * warnings start at 0x1001, and a single check code sits at 0x2001. As interface fields, all are
 * implicitly public, static and final, so any implementing class can use the names unqualified.
 */
package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 问题上下文常量</p> 
 */
public interface ProblemConstants {

	
	//通用项目
	static final int CATEGORY_COMMON		= 0x000000;	
		//1.表达式
		static final int CATEGORY_ARGUMENT	= 0x010000;
		/**
		 * Each category steps by 0x010000, so its value uses only bits 16 to 23 (0x01 through 0x0D
		 * here) and leaves the low 16 bits clear.
		 */
		static final int CATEGORY_KEY			= 0x020000;
		static final int CATEGORY_COLUMN		= 0x030000;
		static final int CATEGORY_CONDITION	= 0x040000;
		static final int CATEGORY_GROUPBY		= 0x050000;
		static final int CATEGORY_ORDERBY		= 0x060000;
		static final int CATEGORY_STATEMENT	= 0x070000;
		//2.请求
		static final int CATEGORY_REQUEST		= 0x080000;
		//3.任务
		static final int CATEGORY_NETWORK		= 0x090000;
		static final int CATEGORY_TASK		= 0x0A0000;
		//4.结果
		static final int CATEGORY_RESULT		= 0x0B0000;
		//5.依赖
		static final int CATEGORY_RELYING		= 0x0C0000;
		//6.访问
		static final int CATEGORY_ACCESS		= 0x0D0000;
	
	
	//=================常用编译上下文================
	
	static final short ERROR_TYPE_MISS_MATCH				= 0x0001; 
	/**
	 * Error codes are consecutive shorts. Because they fit in the low 16 bits that categories
	 * leave clear, OR-ing the two keeps both parts apart, e.g. 0x0A0000 | 0x001D = 0x0A001D.
	 */
	static final short ERROR_VALUE_MISS				= 0x0002; 
	static final short ERROR_FORMULA_PARSE_FAILED		= 0x0003; 
	
	
	//------------任务自检错误提示
	static final short ERROR_NON_BEGIN_TASK = 0x0004;
	static final short ERROR_TASK_CAN_NOT_READY = 0x0005;
	
	/**
	 * Compile codes 6 to 9 follow the task self-check codes 4 and 5.
	 */
	static final short ERROR_COMPILE_REQUEST_FAILED = 0x0006;
	static final short ERROR_COMPILE_STATEMENT_FAILED = 0x0007;
	static final short ERROR_COMPILE_PARSER_MISS = 0x0008;
	static final short ERROR_COMPILE_PARSE_FAILED = 0x0009;
	
	//------------非继承类注册
	static final short ERROR_NON_EXTENDED_CLASS = 0x000A;	
	
	static final short ERROR_FIELD_DEFINE_MISS = 0x000B;
	static final short ERROR_TABLE_DEFINE_MISS = 0x000C;
	
	//-----------公式执行异常
	static final short ERROR_FORMULA_EXECUTE_ERROR = 0X000D;
	
	//-----------结果异常提示
	static final short ERROR_NON_CURRECT_COLUMN			= 0X000E;
	/**
	 * 0X and 0x are the same prefix in Java, so these simply continue the sequence at 0x0F and
	 * 0x10.
	 */
	static final short ERROR_RESULT_POSITION_NOT_SAME		= 0X000F;
	static final short ERROR_RESULT_POSITION_INVALID		= 0X0010;
	
	//-----------弱依赖异常提示
	static final short ERROR_BAP_RELYING = 0x0011;
	
	//-----------空值异常
	static final short ERROR_NULL_VALUE = 0x0012;
	
	//-----------一般异常
	static final short ERROR_EXCEPTION = 0x0013;
	
	static final short ERROR_FORMULA_NOT_COMPILED = 0x0014;
	
	//-----------非法公式类型
	static final short ERROR_FORMULA_UNRECOGNIZED_KIND = 0x0015;
	
	static final short ERROR_UNKNOWN_PERIOD_DATA = 0x0016;
	
	static final short ERROR_UNSUPPORT_OPERATION = 0x0017;
	static final short ERROR_NON_CURRECT_KEY = 0x0018;
	
	//key数据提供者缺失
	static final short ERROR_KEY_DATA_PROVIDER_MISS = 0x0019;
	
	//周期类型未处理
	static final short ERROR_UNPROCESSED_OFFSET_VALUE = 0x001A;
	static final short ERROR_OPTIMIZE_FORMULA_FAILED = 0x001B;
	
	//-----------非任务
	static final short ERROR_NON_TASK = 0x001C;
	static final short ERROR_TASK_EXECUTE_FAILED = 0x001D;
	static final short ERROR_TASK_NON_EXECUTE = 0x001E;
	
	static final short ERROR_GET_FIELD_VALUE_FAILED = 0x001F;
	static final short ERROR_NULL_VALUE_RESULT = 0X0020;
	
	static final short ERROR_COORDINATE_OUT_OF_BOUND = 0X0021;
	
	static final short ERROR_TASK_HAS_RELYING = 0X0022;
	
	static final short ERROR_NON_FIELD_MAP = 0X0023;
	
	static final short ERROR_QUERY_REGION_MISS = 0x0024;
	
	static final short ERROR_CONFLICT_TASK = 0x0025;
	static final short ERROR_CONFLICT_BLOCK = 0x0026;
	static final short ERROR_NOT_ASSIGNABLE = 0x0027;
	static final short ERROR_NOT_ASSIGNABLE_2 = 0x0028;
	
	static final short ERROR_STATIC_RESULT = 0x0029;
	
	static final short ERROR_STRONG_DATA_PROVIDER_LOST = 0x002A;
	
	static final short ERROR_INVALID_STATUS = 0x002B;
	
	static final short ERROR_NULL_ARGUMENT = 0x002C;
	
	static final short ERROR_COMPUTE_ON_COMPILING = 0x002D;
	
	static final short ERROR_REDIRECTED_COLUMN = 0x002E;
	
	//字段无效
	static final short ERROR_INVALID_FIELD = 0x002F;
	
	//冲突的访问方式:基数据访问与变化数据访问共存
	static final short ERROR_CONFLICT_ACCESS_KIND = 0x0031;
	//不可识别的访问方式
	static final short ERROR_UNKNOWN_ACCESS_KIND = 0x0032;
	//未知的访问变种
	static final short ERROR_UNKNOWN_ACCESS_MUTATION = 0x0033;
	
	/*
	 * ==========================================
	 * 警告信息
	 * ==========================================
	 */
	
	//依赖项找寻
	static final short WARN_RELYING_IGNORE = 0x1001;
	/**
	 * Warnings begin at 0x1001, and every error code here is below 0x1000. The 0x1000 bit
	 * therefore separates the two ranges.
	 */
	static final short WARN_TASK_IGNORE =0x1002;
	
	static final short WARN_RELYING_USELESS = 0x1003;
	
	static final short WARN_PRIMARY_OF_OFFSET_MISS = 0x1004;
	static final short WARN_KEY_DATA_PROVIDER_REPLACED = 0x1005;
	
	static final short WARN_COMPILED_NON_CALCULATE = 0x1006;
	
	static final short WARN_CONDITION_NON_CONSTANT = 0x1007;
	
	static final short WARN_UNKNOWN_RESTRICTIONS = 0x1008;
	
	static final short WARN_NON_FORMULA_NODE_PROVIDER = 0X1009;
	
	static final short WARN_EXECUTOR_REGION_UPDATE_FAILED = 0x100A;
	static final short WARN_EXECUTOR_PRIMARY_UPDATE_FAILED = 0x100B;
	
	static final short WARN_CONFLICT_TASK = 0x100C;
	static final short WARN_ASSIGNABLE_MISS = 0x100D;
	
	static final short WARN_DATA_PROVIDER_LOST = 0x100E;
	
	static final short WARN_TASK_UNEXPECT_REPLACE = 0x100F;
	
	static final short WARN_UNEXPECTED_FORMULA_NODE_PROVIDER = 0x1010;
	
	/**
	 * 0x2001 falls outside both the error range and the warning range 0x1001 to 0x1010.
	 */
	static final short CHECK_FAILED = 0x2001;
	
}
