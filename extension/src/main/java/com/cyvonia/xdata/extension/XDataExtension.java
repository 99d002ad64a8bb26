/*
 * Constants giving the type code and name of the statistics-range key and the period key;
 * ExtendedQueryContext matches the period key by name.
 */
package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.XData;

public class XDataExtension extends XData {
    
    /** 统计范围维度类型 */
    public static final int KEY_TYPE_STAT = 0;
    /** 统计范围维度名称 */
    public static final String KEY_NAME_STAT = "stat";
    
    /** 时期维度类型 */
    public static final int KEY_TYPE_PERIOD = 65538;
    /** 时期维度名称 */
    public static final String KEY_NAME_PERIOD = "DATATIME";

}
