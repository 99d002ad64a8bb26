package com.cyvonia.xdata;

import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xlib.IComparable;
import com.cyvonia.xlib.IComparator;
import com.cyvonia.xlib.IConvertable;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;
import com.cyvonia.xlib.IValuable;

/**
 * 数据值接口
 *
 */
public interface IDataValue extends INamable, IValuable, ITypable, IComparable<IDataValue>, IConvertable<IDataValue> {

    /** 数据值空数组常量 */
    public static final IDataValue[] EMPTY_ARRAY = new IDataValue[0];

    /** 未定义值 */
    public static final IDataValue UNDEFINED =
            DefaultDataFactory.getDefault().getUndefined("undefined"); //$NON-NLS-1$

    /** 空值 */
    public static final IDataValue NULL =
            DefaultDataFactory.getDefault().getNull("null", XData.DATA_TYPE_VOID);  //$NON-NLS-1$

    /** 逻辑值：真 */
    public static final IDataValue TRUE =
            DefaultDataFactory.getDefault().getValue("true", XData.DATA_TYPE_BOOLEAN, Boolean.valueOf(true)); //$NON-NLS-1$

    /** 逻辑值：假 */
    public static final IDataValue FALSE =
            DefaultDataFactory.getDefault().getValue("false", XData.DATA_TYPE_BOOLEAN, Boolean.valueOf(false));//$NON-NLS-1$

    /**
     * 获取种类（单项/序列）
     */
    int getKind();

    /**
     * 是否有效
     */
    boolean isValid();

    /**
     * 是否空值
     */
    boolean isNull();

    /**
     * 是否未定义
     */
    boolean isUndefined();

    /**
     * 是否偏移值
     */
    boolean isOffset();

    /**
     * 是否值序列
     */
    boolean isArray();

    /**
     * 是否静态值
     */
    boolean isStatic();

    /**
     * 获取比较器
     * @return 比较器
     */
    IComparator<Object> getComparator();

    /**
     * 转换值类型
     * @param toType 目标类型
     * @return 转换后的结果
     */
    IDataValue convert(int toType);

    /** {@inheritDoc} */
    @Override
    String toString();

    /**
     * 转化为字符串
     * @param buffer 字符串缓冲区
     */
    void toString(StringBuilder buffer);

    /**
     * 克隆一个数据值
     * @param name 名字
     * @return 数据值
     */
    IDataValue clone(String name);

    /**
     * 是否包含值
     * @param value 包含的值
     * @param isAdjoin 是否相邻
     * @return 是否包含
     */
    boolean contains(IDataValue value, boolean isAdjoin);

    /**
     * 包含的子值
     * @param value 被包含的值
     * @param isAdjoin 是否相邻
     * @return 是否包含
     */
    boolean containsValue(IDataValue value, boolean isAdjoin);

    /**
     * 相等值（只相等值）
     * @param value 另外一个值
     * @return 判断结果
     */
    boolean equalsValue(IDataValue value);

}
