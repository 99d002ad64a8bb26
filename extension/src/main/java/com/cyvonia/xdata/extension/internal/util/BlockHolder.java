/*
 * Mutable pair of a query block and a problem, shared between visitor steps while the block of a
 * formula is worked out.
 */
package com.cyvonia.xdata.extension.internal.util;

import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xlib.IProblem;

class BlockHolder {
    public IQueryBlock block;
    
    public IProblem problem;
    
    public BlockHolder(IQueryBlock block) {
        this.block = block;
    }
    
    public void assign(BlockHolder other) {
        this.block = other.block;
        this.problem = other.problem;
    }
}
