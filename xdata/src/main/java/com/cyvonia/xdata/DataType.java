package com.cyvonia.xdata;

/**
 * 数据类型助手
 *
 */
public class DataType {

    /** 数组标记 */
    public static final int TYPE_MARK_ARRAY = 0x0080;

    /** 基本类型标记 */
    public static final int TYPE_MARK_BASE = 0x10000;

    /** 数值类型标记 */
    public static final int TYPE_MARK_NUMBER = 0x20000;

    /** 全球ID类型标记 */
    public static final int TYPE_MARK_GUID = 0x40000;

    /** 混合类型标记 */
    public static final int TYPE_MARK_MIXED = 0x80000;

    /** 记录类型标记 */
    public static final int TYPE_MARK_RECORD = 0x1000000;

    /** 结果集类型标记 */
    public static final int TYPE_MARK_RESULT = 0x2000000;

    /** 更新类型标记 */
    public static final int TYPE_MARK_UPDATE = 0x4000000;

    /** 可分配类型标记 */
    public static final int TYPE_MARK_ASSIGNABLE = 0x8000000;

    /** 语句类型标记 */
    public static final int TYPE_MARK_STATEMENT = 0x10000000;

    /** 数据类型编码掩码 */
    private static final int DATA_TYPE_CODE_FILTER = 0x0000FFFF;

    /**
     * 仅供子类构造
     */
    protected DataType() {
        // The class is used through its static methods; the protected constructor only allows
        // subclassing.
        super();
    }

    /**
     * 判断类型是否数值类型
     * @param dataType 数据类型
     * @return 是否数值类型
     */
    public static final boolean isNumber(int dataType) {
        // Only the number mark is tested, so the low code bits have no effect here.
        if ((dataType & TYPE_MARK_NUMBER) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否基本（单项）数据类型
     * @param dataType 数据类型
     * @return 是否基本类型
     */
    public static final boolean isBaseType(int dataType) {
        if ((dataType & TYPE_MARK_BASE) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 获取数据类型简码
     * @param dataType 数据类型
     * @return 简码
     */
    public static final short simpleCode(int dataType) {
        // This keeps the low 16 bits and drops every mark above them, e.g. 65540 (0x10004) gives
        // 4. TYPE_MARK_ARRAY (0x80) lies inside the mask and survives, so 0x10084 gives 0x84.
        // Codes from 0x8000 up turn negative after the short cast.
        return (short)(dataType & DATA_TYPE_CODE_FILTER);
    }

}
