/*
 * Defines a named query region that belongs to a parent advanced statement and is bound to a
 * primary data table. Visiting covers only the region's arguments, keys and relyings, bracketed by
 * monitor enter and exit calls. root() delegates to the parent, so it needs a non-null parent.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.IDataTable;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryBlockRoot;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

public class SimpleQueryRegion extends AbstractQueryBlock implements IQueryRegion {
    private final IAdvancedStatement parent;
    private final String name;
    private final IDataTable primaryTable;
    private String title;

    /**
     * Only the name is required and throws NullPointerException when null; title, primary table
     * and parent are stored unchecked, and only the title can change later.
     */
    public SimpleQueryRegion(String name, String title, IDataTable primaryTable, IAdvancedStatement parent, IPerformanceOptimizer pfer) {
        super(pfer);
        if (name == null) {
            throw new NullPointerException("查询语句的名称不能为null");
        }
        this.name = name;
        this.title = title;
        this.primaryTable = primaryTable;
        this.parent = parent;
    }

    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        // The try/finally keeps enter and exit paired even when a visitor callback throws, and the
        // region name labels both calls.
        monitor.enter(this.getClass(), this.name, "accept");
        try {
            this.acceptArguments(visitor, data, monitor);
            this.acceptKeys(visitor, data, monitor);
            this.acceptRelyings(visitor, data, monitor);
        }
        finally {
            monitor.exit(this.getClass(), this.name, "accept");
        }
    }

    @Override
    public IDataTable getPrimaryTable() {
        return this.primaryTable;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public IAdvancedStatement parent() {
        return this.parent;
    }

    @Override
    public IQueryBlockRoot root() {
        return this.parent.root();
    }

    @Override
    public IQueryBlock getBelone() {
        // Returns the same object as parent(), typed as a plain query block.
        return this.parent;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        // Always null: a region offers no adaptors.
        return null;
    }

    @Override
    public String toString() {
        return new StringBuilder("REGION:").append(this.getName()).toString();
    }
}
