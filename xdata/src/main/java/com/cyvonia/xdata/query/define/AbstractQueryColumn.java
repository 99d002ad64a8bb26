package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.AbstractTypable;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;

/**
 * Base for named query columns. The type starts as DATA_TYPE_AUTO and is replaced by the value
 * expression's result type on first read.
 */
public abstract class AbstractQueryColumn<TExpression extends IExpression> extends AbstractTypable implements IQueryColumn {
	private String title;
	protected TExpression valueExpression;
	
	public AbstractQueryColumn(String name, String title){
		// The null check can only follow the super call, so the name reaches the base class before
		// it is checked.
		super(name,XData.DATA_TYPE_AUTO);
		if(name == null) throw new NullPointerException("查询列的名称不能为null");
		this.title = title;
	}
	
	// DATA_TYPE_AUTO is resolved lazily from the value expression
	@Override
	public int getType(){
		// Without an expression, DATA_TYPE_VOID is returned and DATA_TYPE_AUTO is kept, so an
		// expression set later can still fix the type.
		int type = super.getType();
		if(type == XData.DATA_TYPE_AUTO){
			if(this.valueExpression != null){
				type = this.valueExpression.getResultType();
				super.setType(type);
			}else{
				type = XData.DATA_TYPE_VOID;
			}
		}
		return type;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor) {
		// The full expression is visited as VISIT_KIND_VALUE_EXPRESSION and descended into only
		// when enterChild accepts it.
		if(visitor.interest(XData.VISIT_KIND_VALUE_EXPRESSION)){
			IExpression exp = this.getFullExpression();
			if(visitor.enterChild(XData.VISIT_KIND_VALUE_EXPRESSION, exp, this, data, monitor)){
				exp.accept(visitor, data, monitor);
				visitor.exitChild(XData.VISIT_KIND_VALUE_EXPRESSION, exp, this, data, monitor);
			}
		}
	}
	
	protected TExpression getFullExpression(){
		return this.valueExpression;
	}
	
	@Override
	public IExpression getValueExpression(){
		return this.getFullExpression();
	}
}
