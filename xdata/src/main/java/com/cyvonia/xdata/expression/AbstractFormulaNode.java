/*
 * Base formula node that holds a formula source and the query block it belongs to, and answers
 * identity questions through the data ID that subclasses supply. Its name and relying key are both
 * that data ID, and data routing goes through the owning block. Assignment is refused unless a
 * subclass overrides isAssignable and doAssign. dispose drops both references, after which
 * isDisposed reports true.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataRouter;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.utils.FlagSupport;

/**
 * 也不依赖与逻辑表区域的抽象公式节点
 */
public abstract class AbstractFormulaNode extends FlagSupport 
                                          implements IRelyingTarget, IFormulaNode {

	private IFormulaSource source;
	private IQueryBlock belone;
	
	public AbstractFormulaNode(IFormulaSource source, IQueryBlock belone) {
		this.belone = belone;
		this.source = source;
	}
	
	@Override
    public IFormulaSource getSource() {
	    return source;
    }
	@Override
    public Object getRelyingKey() {
	    return this.getDataID();
    }
	@Override
    public IQueryBlock getBelone() {
	    return this.belone;
    }
	
	@Override
    public String getName() {
	    return this.getDataID();
    }
	
	@Override
    public void setBelone(IQueryBlock belone) {
		this.belone = belone;
    }
	
	@Override
	public int getAccessKind() {
		return XData.ACCESS_KIND_NORMAL;
	}
	
	@Override
    public <TContextData> boolean assign(IDataValue value,
    		IDataContext<TContextData> context, IMessageMonitor monitor) {
		// When the node is not assignable the problem is reported through the monitor, but
		// doAssign is still called afterwards in every case; with the defaults here that call
		// returns false.
		if (!this.isAssignable()) {
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE,
	    			"无法进行赋值操作，公式节点["+this.toString()+"]不允许被赋值。", value, this, monitor);
		}
	    return this.doAssign(value, context, monitor);
    }

	protected <TContextData> boolean doAssign(IDataValue value,
									IDataContext<TContextData> context, IMessageMonitor monitor) {
		return false;
	}

	/**
	 * 判断当前对象是否可以被赋值（赋值代码表达式）
	 * @return 允许被赋值返回 true，否则返回 false；默认返回 false
	 */
	@Override
	public boolean isAssignable() {
		return false;
	}
	/**
	 * 判断当前对象存在赋值（赋值代码表达式）操作
	 * @return 存在赋值操作则返回 true，否则返回 false；默认返回 false
	 */
	@Override
	public boolean isAssignTarget() {
		return false;
	}
	
    /**
     * Returns null while the node has no owning block, for example after dispose.
     */
    public IDataRouter getDataRouter() {
	    return this.belone != null ? this.belone.getDataRouter() : null;
    }

	@Override
	public void dispose() {
		this.source = null;
		this.belone = null;
	}

	/**
	 * Disposal is detected only by the source being null, so a node built with a null source
	 * counts as disposed from the start.
	 */
	public boolean isDisposed() {
		if (this.source == null) {return true;}
	    return false;
	}

}
