/*
 * Base data provider that keeps the key ID given at construction and derives read-only status from
 * the inherited flag storage, leaving value retrieval to subclasses.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.utils.FlagSupport;

/**
 * 抽象数据提供者（基类）
 *
 */
public abstract class AbstractDataProvider extends FlagSupport implements IDataProvider {

    /** 主健ID */
    private final String id;

    /**
     * 数据提供对象
     * @param valueID 值主健ID
     */
    public AbstractDataProvider(String valueID) {
        id = valueID;
    }

    /**
     * 获取数据主健
     * @return 主健ID
     */
    public String getValueID() {
        return id;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isReadOnly() {
        // Reports the FLAG_READONLY bit from the inherited flags, so read-only status follows
        // whenever that flag is set or cleared.
        return getFlag(IDataProvider.FLAG_READONLY);
    }

    /** {@inheritDoc} */
    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        return null;
    }

}
