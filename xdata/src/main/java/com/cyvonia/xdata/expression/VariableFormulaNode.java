/*
 * Formula node for a named variable whose value is produced by a supplied IComputable. The name
 * serves both as data ID and as expression text, and the type given at construction is the result
 * type. Constant, static and global state are kept as flags in the parent through setFlag and
 * getFlag. The node is never an assign target, has no condition and no children, and adapts only
 * to IComputable, returning the object that compute delegates to. Two variable nodes are equal
 * when name and type match, whatever their computable or title.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 变量公式节点。
 *
 */
public class VariableFormulaNode extends AbstractFormulaNode {
	// 标题
	private String title;	
	private String name;
	private int type;
	/**
	 * Evaluated by compute and handed out by getAdaptor for IComputable.
	 */
	private IComputable computable;
	
	/**
	 * 构造函数。
	 * 
	 * @param name 变量名称
	 * @param type 变量类型
	 * @param computable 用于生成值的对象
	 * @param source 公式源
	 * @param belone 归属节点
	 */
	public VariableFormulaNode(String name, int type, IComputable computable, IFormulaSource source, IQueryBlock belone) {
		super(source, belone);
		
		this.name = name;
		this.type = type;
		this.computable = computable;
	}

	/**
	 * Key values are ignored; the variable prints as its name either way.
	 */
	public void buildExpression(StringBuilder buffer, IDataValue[] keyValues) {
		buffer.append(name);
	}

	@Override
	public int getResultType() {
		return type;
	}
	
	@Override
	public boolean isConstant() {	
		return getFlag(XData.FLAG_CONSTANT);
	}

	public void setConstant(boolean value) {
		setFlag(XData.FLAG_CONSTANT, value);
	}

	@Override
	public boolean isStatic() {
		return getFlag(XData.FLAG_STATIC);
	}
	
	public void setStatic(boolean value) {
		setFlag(XData.FLAG_STATIC, value);
	}
	
	public boolean isGlobal() {
		return getFlag(XData.FLAG_GLOBAL);
	}

	public void setGlobal(boolean value) {
		setFlag(XData.FLAG_GLOBAL, value);
	}	

	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,
			IMessageMonitor monitor) {
		// 变量无需实现
	}

	@Override
	public boolean isAssignTarget() {		
		return false;
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		if(IComputable.class.equals(clazz)) {
			return (TAdaptor)computable;
		}
		
		return null;
	}

	@Override
	public boolean equals(IComputable other) {
		if(this == other) {
			return true;
		}
		
		if(other instanceof VariableFormulaNode) {
			// name is dereferenced here, so it must be non-null for the comparison.
			if(((VariableFormulaNode)other).type == type
					&& ((VariableFormulaNode)other).name.equals(name)) {
				return true;
			}
			
			return false;
		}
		
		return false;
	}

	public IConditionExpression getCondition() {		
		return null;
	}

	@Override
	public String getDataID() {		
		return name;
	}

	@Override
	public void buildExpression(StringBuilder buffer) {
		buffer.append(name);		
	}

	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context,
			IMessageMonitor monitor) throws ProblemException {		
		// Each call evaluates the computable again in the given context; no value is cached here.
		return computable.compute(context, monitor);
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}	
}
