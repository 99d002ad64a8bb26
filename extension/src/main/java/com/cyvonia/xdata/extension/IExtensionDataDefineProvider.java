/*
 * Data-definition provider contract that adds a lookup of key types as a String-to-Integer map;
 * StructuredFormulaNodeProvider calls it with an entity name.
 */
package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Map;

/**
 * 扩展的数据源定义的提供器接口，与标准的数据源定义提供器不同，该接口可以提供维度类型信息
 */
public interface IExtensionDataDefineProvider<TContextData> extends IDataDefineProvider<TContextData> {

    /**
     * StructuredFormulaNodeProvider passes null for constKeys.
     */
    Map<String, Integer> findKeyTypesByCondition(String nameCondition, IDataValue[] constKeys, TContextData contextData,
            IMessageMonitor monitor);

}
