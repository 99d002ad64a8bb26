/*
 * Query context that adds offset handling for the period dimension to the multi-key query context.
 * Its sub-contexts are created as the same class, so nested queries keep that handling.
 */
package com.cyvonia.xdata.extension;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.extension.util.PeriodUtil;
import com.cyvonia.xdata.query.MultiDataKeyQueryContext;
import com.cyvonia.xlib.IMessageMonitor;

public class ExtendedQueryContext<TContextData> extends MultiDataKeyQueryContext<TContextData> {

    public ExtendedQueryContext(String domain) {
        super(domain);
    }
    
    public ExtendedQueryContext(String domain, IQueryContext<TContextData> parent) {
        super(domain, parent);
    }
    
    @Override
    protected IDataValue processOffsetKeyValue(IDataValue data, IDataValue value, IQueryKey key, IMessageMonitor monitor) {
        // Only a value named by KEY_NAME_PERIOD is shifted, through PeriodUtil with the same key
        // passed for both key arguments. Any other name returns data unchanged.
        if (XDataExtension.KEY_NAME_PERIOD.equals(value.getName())) {
            // 处理时期维度的偏移
            data = PeriodUtil.processPeriodOffset(data, value, key, key, this, monitor);
        }
        return data;
    }
    
    @Override
    protected IQueryContext<TContextData> createSubContext(String id) {
        // Passing this as the parent chains the new sub-context to the current one within the same
        // domain.
        return new ExtendedQueryContext<TContextData>(getDomain(), this);
    }

}
