/*
 * Converts the expression engine's short value-type codes into the data engine's XData type
 * constants with one static switch, so that values typed by the expression engine can be given a
 * data-engine type.
 */
package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.DataType;
import com.cyvonia.xdata.XData;

/**
 * Holds no state and adds only the static conversion below, so it can be called without creating
 * an instance.
 */
public class ExtensionDataType extends DataType {
    
    // 将表达式引擎的值类型转换为取数引擎的数据类型
    public static int getDataType(short expDataType) {
        // Any code not listed, including 0, maps to 0; codes 5, 6, 7, 15 and 16 map to themselves.
        switch (expDataType) {
        case 0:
            return XData.DATA_TYPE_VOID;
        case 1:
            return XData.DATA_TYPE_FLOAT;
        case 2:
            return XData.DATA_TYPE_STRING;
        case 3:
            return XData.DATA_TYPE_INTEGER;
        case 4:
            return XData.DATA_TYPE_BOOLEAN;
        case 5:
            return XData.DATA_TYPE_DATE;
        case 6:
            return XData.DATA_TYPE_DATETIME;
        case 7:
            return XData.DATA_TYPE_OBJECT;
        // Codes 8 to 10, 12 and 13 have no case of their own and fall through to the default.
        case 11:
            return XData.DATA_TYPE_GUID;
        case 14:
            return XData.DATA_TYPE_CURRENCY;
        case 15:
            return XData.DATA_TYPE_ERROR;
        case 16:
            return XData.DATA_TYPE_AUTO;
        default:
            return XData.DATA_TYPE_VOID;
        }
    }

}
