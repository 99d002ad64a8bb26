/*
 * Base formula macro supplying conservative defaults for the callable-definition queries: fixed
 * parameter count, not deprecated, not static, stateless, void result type and no adaptors, so
 * subclasses override only what differs.
 */
package com.cyvonia.xdata;

/**
 * 抽象公式宏（基类）
 *
 */
public abstract class AbstractFormulaMacro implements IFormulaMacro {

    /** {@inheritDoc} */
    @Override
    public boolean isInfiniteParamters() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isDeprecated() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStatic() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStateful() {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public int getResultType() {
        // Void result by default; a macro producing a value must override this.
        return XData.DATA_TYPE_VOID;
    }

    /** {@inheritDoc} */
    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        return null;
    }

}
