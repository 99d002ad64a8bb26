/*
 * Dependency between two tasks named by ID, with a level, whose source and target keys are those
 * ID strings themselves.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.AbstractRelying;
import com.cyvonia.xdata.IRelying;

public class TaskRelying extends AbstractRelying<String, String> implements IRelying<String, String> {

    public TaskRelying(String source, String target, int level) {
        super(source, target, level);
    }

    @Override
    public Object getSourceKey() {
        return this.getSource();
    }

    @Override
    public Object getTargetKey() {
        return this.getTarget();
    }

}
