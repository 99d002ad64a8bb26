package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.DataType;

public class ExtensionDataType extends DataType {
    
    // 将表达式引擎的值类型转换为取数引擎的数据类型
    public static int getDataType(short expDataType) {
        // Any code not listed, including 0, maps to 0; codes 5, 6, 7, 15 and 16 map to themselves.
        switch (expDataType) {
        case 0:
            return 0;
        case 1:
            return 196609;
        case 2:
            return 65538;
        case 3:
            return 196611;
        case 4:
            return 65540;
        case 5:
            return 5;
        case 6:
            return 6;
        case 7:
            return 7;
        case 11:
            return 262151;
        case 14:
            return 131086;
        case 15:
            return 15;
        case 16:
            return 16;
        default:
            return 0;
        }
    }

}
