package com.cyvonia.xdata;

/**
 * 抽象依赖关系（基类）
 *
 * @param <TSource> 依赖源类型
 * @param <TTarget> 依赖目标类型
 */
public abstract class AbstractRelying<TSource, TTarget> implements IRelying<TSource, TTarget> {

    /** 依赖源 */
    private TSource source;

    /** 依赖目标 */
    private TTarget target;

    /** 层次 */
    private int level;

    /**
     * 依赖关系对象
     * @param source 依赖源
     * @param target 依赖目标
     * @param level 依赖层次
     */
    public AbstractRelying(TSource source, TTarget target, int level) {
        // The constructor goes through the public setters, so a subclass that overrides a setter
        // runs that code before its own fields are initialized.
        setSource(source);
        setTarget(target);
        setLevel(level);
    }

    /** {@inheritDoc} */
    @Override
    public int getLevel() {
        return level;
    }

    /** {@inheritDoc} */
    @Override
    public TSource getSource() {
        return source;
    }

    /** {@inheritDoc} */
    @Override
    public TTarget getTarget() {
        return target;
    }

    /**
     * 设置依赖层次
     * @param level 层次
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * 设置依赖源
     * @param source 源对象
     */
    public void setSource(TSource source) {
        this.source = source;
    }

    /**
     * 设置依赖目标
     * @param target 目标对象
     */
    public void setTarget(TTarget target) {
        this.target = target;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Only source and target are printed and the level is left out, e.g. "<a,b>". A null side
        // prints as "null".
        builder.append('<').append(getSource()).append(',').append(getTarget()).append('>');
        return builder.toString();
    }

}
