/*
 * Builds typed IDataValue objects, converts them between XData types, compares them and renders
 * them as text. fixValue normalises raw payloads (Long for integers, Double for floats,
 * BigDecimal, Boolean from numbers) before the getValue factories wrap them. The array, offset and
 * custom factories store the payload unchanged. convert picks a path by target type: it retags for
 * VOID/OBJECT/ERROR, calls toString for STRING, and otherwise uses doConvert, which tries numeric
 * paths first and then parses the value's string form with the two date formats. compare and
 * doCompare order values, with invalid values sorting below valid ones. A static default instance
 * is created on first use by getDefault and can be replaced through setDefault.
 */
package com.cyvonia.xdata.dbaccess;

import com.cyvonia.xdata.DataType;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IComparator;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.utils.ExceptionUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 默认数据工厂
 */
public class DefaultDataFactory implements IDataFactory
{
	
	/**
	 * 浮点数认为是0的最大值
	 */
	
	private static final double DOUBLE_ZERO = 0.0000000001d;
	
	/**
	 * 浮点数认为是0的最大值
	 */
	
	private static final double FLOAT_ZERO = 0.0000001d;
	
	/**
	 * Shared instance returned by getDefault; it stays null until the first getDefault call or a
	 * setDefault call.
	 */
	private static IDataFactory s_default = null;
	
	/**
	 * 获取缺省工厂对象
	 * @return
	 */
	
	public static IDataFactory getDefault()
	{
		// Lazy creation: the first call builds a DefaultDataFactory, and later calls return that
		// same object until setDefault replaces it.
		if (s_default == null) 
		{
			s_default = new DefaultDataFactory();
		}
		
		return s_default;
	}
	
	//============================================================================================================================================
	protected DateFormat date_format ;
	/**
	 * Both formats are read by doConvert when parsing strings into DATE and DATETIME values;
	 * subclasses can supply other patterns by overriding createFormats.
	 */
	protected DateFormat datetime_format ;
	
	/**
	 * The formats must exist before any conversion, so the constructor builds them straight away.
	 */
	public DefaultDataFactory()
	{
		createFormats();
	}

	/**
	 * Patterns give, for example, "2012-09-01" for DATE and "2012-09-01 13:05:00" for DATETIME.
	 */
	protected void createFormats()
	{
		this.date_format = new SimpleDateFormat("yyyy-MM-dd");
		this.datetime_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * 设置缺省工厂对象
	 * @param factory
	 */
	
	public static void setDefault(IDataFactory factory)
	{
		// Passing null makes the next getDefault call create a fresh DefaultDataFactory.
		s_default = factory;
	}
	
	//============================================================================================================================================
	/**
	 * 尝试修正值的类型
	 * 	 
	 * @param type 值类型
	 * @param value  值
	 * @return  修正后的值
	 */
	
	public Object fixValue(int type, Object value)
	{
		// Null is returned unchanged for every type, so no case below ever sees a null payload.
		if (value == null) {
			return null;
		}
		
		// Types not listed here, and payloads that match none of a case's instanceof tests, fall
		// out of the switch unchanged; for example a String sent to INTEGER stays a String.
		switch (type)
		{
		case XData.DATA_TYPE_STRING:
			value = value.toString();//字符串需要toString()，因为允许其它类型按toString返回字符串
			break;
		// Numbers become Boolean by testing closeness to zero. Non-numbers, including Boolean and
		// String, fall through unchanged.
		case XData.DATA_TYPE_BOOLEAN:
			//修正浮点数的零
			if (value instanceof Double) {
				double dv = ((Double) value).doubleValue();
				
				// Doubles use the tighter 1e-10 band, so Double 1e-8 gives TRUE.
				if (dv > - DOUBLE_ZERO && dv < DOUBLE_ZERO) {
					return Boolean.FALSE;
				}
				
				return Boolean.TRUE;
			} 
			else if ( value instanceof Number) {
				// Float, Integer, Long, BigDecimal and other Numbers use the wider 1e-7 band, so
				// Float 1e-8f gives FALSE while Integer 1 gives TRUE.
				double dv = ((Number) value).doubleValue();
				if (dv > - FLOAT_ZERO && dv < FLOAT_ZERO) {
					return Boolean.FALSE;
				}
				
				return Boolean.TRUE;
			}
			break;
		case XData.DATA_TYPE_BIG_DECIMAL:
			//转换为BigDecimal
			if (value instanceof  BigDecimal) {
				//OK
			}
			else if ( value instanceof Number) {
				// Goes through the double value, so Float 0.1f becomes BigDecimal
				// 0.10000000149011612 rather than 0.1.
				value = BigDecimal.valueOf(((Number) value).doubleValue());
			}
			else if (value instanceof String) {
				// A String that is not a valid decimal makes the BigDecimal constructor throw
				// NumberFormatException out of fixValue.
				value = new BigDecimal((String) value);// TODO 如果字符串无法转换为大浮点数呢？ 
			}
			break;
		case XData.DATA_TYPE_FLOAT:
			//修正为Double
			if (value instanceof  Double) {
				//OK
			}
			else if ( value instanceof Number) {
				// For example, Integer 3 becomes Double 3.0.
				value = ((Number) value).doubleValue();
			}
			break;
		case XData.DATA_TYPE_INTEGER:
			//修正为Long
			if (value instanceof  Long) {
				//OK
			}
			else if ( value instanceof Number) {
				// longValue truncates toward zero, so Double 2.9 becomes Long 2 and -2.9 becomes
				// -2.
				value = ((Number) value).longValue();
			}
			break;
		}
		
		return value;
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getValue(java.lang.String, int, java.lang.Object)
	 */
	
	public IDataValue getValue(String name, int type, Object value)
	{
		// A non-null payload goes through fixValue, so the stored object has the normalised class,
		// for example Long rather than Integer.
		if (value == null) {
			// A null value gets the same kind (DATA_KIND_NULL) as getNull and skips fixValue.
			return new DataValue(name, type, null, XData.DATA_KIND_NULL);
		}
		
		return new DataValue(name, type, fixValue(type, value), XData.DATA_KIND_NORMAL);
	}

	/**
	 * @see com.cyvonia.xdata.IDataFactory#getValue(java.lang.String, int, java.lang.Object, IComparator)
	 */
	
	public IDataValue getValue(String name, int type, Object value, IComparator<Object> comparator)
	{
		// A null comparator gives a plain DataValue, matching the three-argument getValue; a
		// non-null comparator gives DataValue2, which carries it.
		if (comparator == null) {
			if (value == null) {
				return new DataValue(name, type, null, XData.DATA_KIND_NULL);
			}
			
			return new DataValue(name, type, fixValue(type, value), XData.DATA_KIND_NORMAL);
		}
		
		//有比较器
		if (value == null) {
			return new DataValue2(name, type, null, comparator, XData.DATA_KIND_NULL);
		}
		
		return new DataValue2(name, type, fixValue(type, value), comparator, XData.DATA_KIND_NORMAL);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getArray(java.lang.String, int, java.lang.Object[])
	 */
	
	public IDataValue getArray(String name, int type, Object[] value)
	{
		//	不使用fixValue()将数组元素逐一转换为正确类型，以避免额外开销
		return new DataValue(name, type, value, XData.DATA_KIND_ARRAY);
	}

	/**
	 * @see com.cyvonia.xdata.IDataFactory#getArray(java.lang.String, int, java.lang.Object[], IComparator)
	 */
	
	public IDataValue getArray(String name, int type, Object[] value, IComparator<Object> comparator)
	{
		//	不使用fixValue()将数组元素逐一转换为正确类型，以避免额外开销
		return new DataValue2(name, type, value, comparator, XData.DATA_KIND_ARRAY);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getNull(String,int)
	 */
	
	public IDataValue getNull(String name, int type)
	{
		// Kind is only DATA_KIND_NULL. getUndefined also sets the UNDEFINED bit.
		return new DataValue(name,type,null, XData.DATA_KIND_NULL);
	}

	/**
	 * @see com.cyvonia.xdata.IDataFactory#getUndefined(java.lang.String)
	 */
	
	public IDataValue getUndefined(String name)
	{
		// Kinds are bit flags, so an undefined value carries both UNDEFINED and NULL. It is typed
		// VOID because no type is supplied.
		return new DataValue(name, XData.DATA_TYPE_VOID, null, XData.DATA_KIND_UNDEFINED | XData.DATA_KIND_NULL);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getUndefined(java.lang.String,int)
	 */
	
	public IDataValue getUndefined(String name, int type)
	{
		// Same two flags as the one-argument form, but the caller's type is kept.
		return new DataValue(name, type, null, XData.DATA_KIND_UNDEFINED | XData.DATA_KIND_NULL);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getOffset(java.lang.String, int, java.lang.Object)
	 */
	
	public IDataValue getOffset(String name, int type, Object value)
	{
		// The offset payload is stored as given, without fixValue.
		return new DataValue(name, type, value, XData.DATA_KIND_OFFSET);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getOffset(java.lang.String, int, java.lang.Object, IComparator)
	 */
	
	public IDataValue getOffset(String name, int type, Object value, IComparator<Object> comparator)
	{
		// The comparator is passed through even if it is null.
		return new DataValue2(name, type, value, comparator, XData.DATA_KIND_OFFSET);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getCustom(java.lang.String, int, java.lang.Object, int)
	 */
	
	public IDataValue getCustom(String name, int type, Object value, int kind)
	{
		// The kind is whatever the caller passes, so combinations of kind flags are possible.
		// convert and doConvert use this method to keep a source value's kind.
		return new DataValue(name, type, value, kind);
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#getCustom(java.lang.String, int, java.lang.Object, int, IComparator)
	 */
	
	public IDataValue getCustom(String name, int type, Object value, int kind, IComparator<Object> comparator)
	{
		// Choosing DataValue when the comparator is null means conversions of comparator-less
		// values keep the plain class.
		return comparator != null ?
				new DataValue2(name, type, value, comparator, kind) : new DataValue(name, type, value, kind);
	}
	
	//======================================================================================================================================
	/**
	 * @see com.cyvonia.xdata.IDataFactory#isAssignable(int, int)
	 */
	
	public boolean isAssignable(int toType, int fromType) 
	{
		// An identical type, or an error or auto source type, is accepted before any target check.
		if (fromType == toType || fromType == XData.DATA_TYPE_ERROR || fromType == XData.DATA_TYPE_AUTO) {
			// For example, isAssignable(INTEGER, ERROR) is true even though INTEGER is not a
			// catch-all target.
			return true;
		}
		
		switch (toType)
		{
			case XData.DATA_TYPE_VOID:
			case XData.DATA_TYPE_OBJECT:
			case XData.DATA_TYPE_ERROR:
			case XData.DATA_TYPE_AUTO:
			// Any source is accepted for these targets. This matches convert, which retags for
			// VOID/OBJECT/ERROR and uses toString for STRING.
			case XData.DATA_TYPE_STRING:
				//可接受任何类型
				return true;
		}
		
		//检查是否可以按正常赋值规则转换
		return this.checkAssignable(fromType, toType);
	}

	/**
	 * 内部判断是否可以转化为XData支持的基本数据类型：字符串、大浮点数、浮点数、长整数、日期、日期时间等。
	 * @param fromType  值类型
	 * @param toType  目标类型
	 * @return
	 */
	
	protected boolean checkAssignable(int fromType, int toType)
	{
		//布尔、数字和日期，可以转化为浮点数和长整数
		switch (fromType) 
		{
		// The argument order is (fromType, toType), the reverse of isAssignable.
		case XData.DATA_TYPE_BOOLEAN:
			switch (toType)
			{
			case XData.DATA_TYPE_FLOAT:
			case XData.DATA_TYPE_INTEGER:
				return true;
			}
			// Leaving the first switch sends a known source type to the shared target list below.
			// For example, BOOLEAN to DATE reaches that list and returns true.
			break;
		case XData.DATA_TYPE_FLOAT:
		case XData.DATA_TYPE_INTEGER:
			switch (toType)
			{
			case XData.DATA_TYPE_FLOAT:
			case XData.DATA_TYPE_INTEGER:
				return true;
			}
			break;
		case XData.DATA_TYPE_DATE:
		case XData.DATA_TYPE_DATETIME:
			switch (toType)
			{
			case XData.DATA_TYPE_FLOAT:
			case XData.DATA_TYPE_INTEGER:
				return true;
			}
			break;
		case XData.DATA_TYPE_BIG_DECIMAL:
			switch (toType)
			{
			case XData.DATA_TYPE_FLOAT:
			case XData.DATA_TYPE_INTEGER:
				return true;
			}
			break;
		// STRING has no early answer of its own; it relies on the target list below.
		case XData.DATA_TYPE_STRING:
			break;
		// A source type outside these cases, such as MIXED or OBJECT, can never be converted by
		// this rule.
		default:
			return false;
		}
		
		// Targets accepted for every known source type. Any other target, for example BOOLEAN,
		// gives false.
		switch (toType)
		{
		case XData.DATA_TYPE_DATE:
		case XData.DATA_TYPE_DATETIME:
		case XData.DATA_TYPE_BIG_DECIMAL:
		case XData.DATA_TYPE_FLOAT:
		case XData.DATA_TYPE_INTEGER:
		case XData.DATA_TYPE_MIXED:
			return true;
		}
		
		// For example, checkAssignable(FLOAT, BOOLEAN) ends here because BOOLEAN is not in the
		// list above.
		return false;
	}
	
	//======================================================================================================================================

	/**
	 * @see com.cyvonia.xdata.IDataFactory#convert(IDataValue, int) 
	 */
	
	public IDataValue convert(IDataValue value, int toType)
	{
		// Error-typed values are returned as they are, so they never take on the requested type.
		if (value.getType() == toType || value.getType() == XData.DATA_TYPE_ERROR ) {
			// The same object is returned rather than a copy.
			return value;
		}
		
		//检查是否为未定义值
		if (!value.isValid()) {
			// A value that is not valid keeps its payload and kind and only takes the new type
			// tag; no parsing is tried.
			return getCustom(value.getName(), toType, value.getValue(), value.getKind(),value.getComparator());
		}
		
		// The targets handled here are the same catch-all targets that isAssignable accepts
		// unconditionally.
		switch (toType)
		{
		case XData.DATA_TYPE_VOID:
		case XData.DATA_TYPE_OBJECT:
		case XData.DATA_TYPE_ERROR:
			return getCustom(value.getName(), toType, value.getValue(), value.getKind(),value.getComparator());
		case XData.DATA_TYPE_STRING:
			// STRING conversion does not use the date formats, so a Date becomes its Date.toString
			// text, not "yyyy-MM-dd".
			return convertToString(value, toType);
		}
		
		//转换数据类型
		return doConvert(value, toType);
	}

	/**
	 * 内部处理转换为字符串
	 * @param value
	 * @param toType
	 * @return
	 */
	
	protected IDataValue convertToString(IDataValue value, int toType)
	{
		// The original kind and comparator are kept, so a converted array or offset value keeps
		// its kind flags.
		return getCustom(value.getName(), toType, value.getValue().toString(), value.getKind(),value.getComparator());
	}
	
	/**
	 * 内部转换数据类型<br/>
	 * to type::
	 *		日期时间 日期 数字  字符串 
	 * from
	 * 日期时间	Y	Y	Y	Y
	 * 日期 	Y	Y	Y	Y
	 * 大小数 	Y	Y	Y 	Y
	 * 整数型	Y	N	Y	Y
	 * 字符串	Y	Y	Y	Y 
	 * @param value
	 * @param toType
	 * @return
	 */
	
	protected IDataValue doConvert(IDataValue value, int toType)
	{
		//数字转换路径：转为浮点数或长整数
		switch (value.getType())
		{
		// The case blocks fall through on purpose. A source whose inner switch does not match the
		// target drops down to the string-parsing path below. For example, a Boolean asked for
		// BIG_DECIMAL ends up parsing "true" as a BigDecimal, which fails.
		case XData.DATA_TYPE_BOOLEAN:
			// The numeric switches below return only for FLOAT and INTEGER targets. Other targets
			// reach the string parsing after the switch.
			switch (toType)
			{
				case XData.DATA_TYPE_FLOAT:
					// true becomes 1.0 and false becomes 0.0.
					return getCustom(value.getName(), toType, (Double)(((Boolean) value.getValue()).booleanValue() ? 1d:0d), value.getKind(),value.getComparator());
				case XData.DATA_TYPE_INTEGER:
					return getCustom(value.getName(), toType, (Long)(((Boolean) value.getValue()).booleanValue()?1L:0L), value.getKind(),value.getComparator());
					//other type, continue
			}
		// The payload is cast to BigDecimal, so a BIG_DECIMAL value whose payload is some other
		// class throws ClassCastException here.
		case XData.DATA_TYPE_BIG_DECIMAL:
			//大浮点数转换效率低，尽量转为Double使用
			switch (toType)
			{
				case XData.DATA_TYPE_FLOAT:
					// doubleValue may round, and longValue truncates, so 2.75 gives 2.75d and 2L.
					return getCustom(value.getName(), toType, (Double)(((BigDecimal) value.getValue()).doubleValue() ), value.getKind(),value.getComparator());
				case XData.DATA_TYPE_INTEGER:
					return getCustom(value.getName(), toType, (Long)(((BigDecimal) value.getValue()).longValue() ), value.getKind(),value.getComparator());
					//other type, continue
			}
		case XData.DATA_TYPE_DATE:
		case XData.DATA_TYPE_DATETIME:
			switch (toType)
			{
				case XData.DATA_TYPE_FLOAT:
					// Dates map to epoch milliseconds, so a Date 1000 ms after the epoch gives
					// 1000.0 or 1000L.
					return getCustom(value.getName(), toType, (Double)(((Date) value.getValue()).getTime() * 1D), value.getKind(),value.getComparator());
				case XData.DATA_TYPE_INTEGER:
					return getCustom(value.getName(), toType, (Long)(((Date) value.getValue()).getTime()), value.getKind(),value.getComparator());
					//other type, continue
			}
		
		// Cast to Number covers both Long and Double payloads, so Double 2.9 asked for INTEGER
		// gives 2.
		case XData.DATA_TYPE_FLOAT:
		case XData.DATA_TYPE_INTEGER:
			switch (toType)
			{
				case XData.DATA_TYPE_FLOAT:
					return getCustom(value.getName(), toType, (Double)(((Number) value.getValue()).doubleValue()), value.getKind(),value.getComparator());
				case XData.DATA_TYPE_INTEGER:
					return getCustom(value.getName(), toType, (Long)(((Number) value.getValue()).longValue()), value.getKind(),value.getComparator());
					//other type, continue
			}
		// STRING sources skip every numeric switch and go straight to parsing.
		case XData.DATA_TYPE_STRING:
			break;
		default:
			// Source types not listed, such as MIXED or OBJECT, give the shared UNDEFINED value
			// rather than throwing.
			return IDataValue.UNDEFINED;
		}
		
		//其它转换：按字符串形式解析
		try
		{
			// Every remaining path parses the payload's toString. A target not listed here, such
			// as BOOLEAN, leaves the switch and also returns UNDEFINED.
			switch (toType)
			{
			case XData.DATA_TYPE_BIG_DECIMAL:
				// For example, Long 5 asked for BIG_DECIMAL parses "5" into BigDecimal 5.
				return getCustom(value.getName(), toType, new BigDecimal(value.getValue().toString()), value.getKind(),value.getComparator());
			case XData.DATA_TYPE_DATE:
				//尝试解析为日期
				return getCustom(value.getName(), toType, date_format.parse(value.getValue().toString()), value.getKind(),value.getComparator());
			case XData.DATA_TYPE_DATETIME:
				//尝试解析为日期时间
				return getCustom(value.getName(), toType, datetime_format.parse(value.getValue().toString()), value.getKind(),value.getComparator());
			case XData.DATA_TYPE_FLOAT:
				// Parsing "2.5" gives Double 2.5. Long.parseLong rejects "2.5" with
				// NumberFormatException.
				return getCustom(value.getName(), toType, Double.parseDouble(value.getValue().toString()), value.getKind(),value.getComparator());
			case XData.DATA_TYPE_INTEGER:
				return getCustom(value.getName(), toType, Long.parseLong(value.getValue().toString()), value.getKind(),value.getComparator());
			}
		}
		catch (NumberFormatException e)
		{
			// Parse failures are reported to the message monitor instead of being thrown; the
			// caller sees only UNDEFINED.
			XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
		}
		catch (ParseException e)
		{
			XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
		}
		//TODO 转换失败的错误消息
		
		return IDataValue.UNDEFINED;
	}
	
	/**
	 * @see com.cyvonia.xdata.IDataFactory#compare(IDataValue, IDataValue)
	 */

	public double compare(IDataValue value, IDataValue other)
	{
		// Java nulls are treated as the shared NULL value so the validity checks below can run.
		if (value == null) {
			value = IDataValue.NULL;
		}
		
		if (other == null) {
			other = IDataValue.NULL;
		}
		
		// Only when both sides are valid is a real comparison attempted.
		if (value.isValid() && other.isValid()) {
			return this.doCompare(value, other);
		}
		
		// A valid value ranks above any invalid one: valid against NULL gives +Infinity.
		if (value.isValid()) {
			return Double.POSITIVE_INFINITY;
		}
		
		// The mirror case: NULL against a valid value gives -Infinity.
		if (other.isValid()) {
			return Double.NEGATIVE_INFINITY;
		}
		
		//所有值都空
		if (value.isNull() && other.isNull()) {
			// Two null values are equal.
			return 0;
		}
		
		// Other invalid pairs, for example an invalid value that does not report null, give NaN,
		// meaning no order.
		return Double.NaN;
	}

	/**
	 * 内部进行比较，假设值都是有效值。<br/>
	 * 实现方式：借助Comparable进行，某些常见类型需要重载实现
	 * @param value
	 * @param other
	 * @return
	 */
	
	protected double doCompare(IDataValue value, IDataValue other)
	{
		// Holds other after it has been converted to value's type, or other itself when that
		// conversion fails.
		IDataValue cp = null ;
		
		//值相等
		if (value.equalsValue(other) ){
			// equalsValue is checked first, so equal values return 0 even when neither payload is
			// Comparable.
			return 0;
		}
		
		//源对象存在可比较性
		if (value.getValue() instanceof Comparable) {
			//尝试用同类型对比较
			cp = other.convert(value.getType()); //尝试转为源对象类型比较
			
			// convert yields the shared UNDEFINED on failure (see doConvert), so identity is
			// enough to detect it. The raw value is then used instead.
			if (cp == IDataValue.UNDEFINED) {
				cp = other;
			}
			
			// compareTo returns an int, widened to double, so results here are whole numbers such
			// as -1, 0 or 1.
			try
			{
				//尝试用Compareable进行比较
				return ((Comparable<Object>) value.getValue()).compareTo(cp.getValue());
			}
			catch (ClassCastException e)
			{
				// Mismatched payload classes, for example Long against String, end in NaN; the
				// stack trace is logged only in debug mode.
				if (XData.DEBUG) {		//log exception
					XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this); 
				}
			}
		}
		
		//无法比较的返回NaN
		return Double.NaN;
	}
	
	//======================================================================================================================================
	/**
	 * 转换为字符串<br/>
	 * 格式为：	name=value <br/>
	 * 		字符串表示为双引号 例：rpt_name="投资统计表"   <br/>
	 * 		整数和浮点数为原始形式 例：rpt_id=1001     <br/>
	 * 		数组表示为方括号 例：year=[2000, 2001, 2002]    <br/>
	 * 		错误值表示为 name is ERROR[value] <br/>
	 * @param value
	 * @return
	 */

	public String toString(IDataValue value)
	{
		// Builds a fresh buffer and delegates, so both overloads produce identical text.
		StringBuilder buffer = new StringBuilder();
		toString(value, buffer);
		return buffer.toString();
	}

	/**
	 * 收集到缓存
	 * @param value
	 * @param buffer
	 */

	public void toString(IDataValue value, StringBuilder buffer)
	{
		// The name always comes first; each branch below appends only the separator and value.
		buffer.append(value.getName());
		
		// Undefined is checked before null because undefined values also carry the NULL kind flag,
		// so this order gives the UNDEFINED marker for them.
		if (value.isUndefined()) {
			buffer.append('=').append(IDataValue.UNDEFINED.getName());
			return;
		}
		
		if (value.isNull()) {
			buffer.append('=').append(IDataValue.NULL.getName());
			return;
		}

		switch (value.getType())
		{
		case XData.DATA_TYPE_ERROR:
			// Error values use " is " instead of "=", for example "x is ERROR[msg]".
			buffer.append(" is ERROR[").append(value.getValue()).append(']');
			break;
		case XData.DATA_TYPE_STRING:
			// The quotes are added around the raw text with no escaping, so a value containing a
			// quote is printed as it is.
			buffer.append("=\"").append(value.getValue()).append('"');
			break;
		default:
			//其它类型统一使用：name=value 的形式 ，例：allValue=10  / theDate=2012-09-01
			switch (DataType.simpleCode(value.getType()))
			{
			//数组，名字后面追加方括弧
			case 7:
				buffer.append("=[").append(value.getValue()).append(']');
				break;
			default:
				buffer.append('=').append(value.getValue());//直接拼接为字符串，不转换类型
				break;
			}
			break;
		}
	}

}
