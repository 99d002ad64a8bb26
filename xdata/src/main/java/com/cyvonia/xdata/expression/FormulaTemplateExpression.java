/*
 * Wraps a template formula string and its kind. parseFormula asks the parser's parseTemplate to
 * turn the text into an array of child expressions, and that array then drives isStatic,
 * isConstant, visiting and disposal. Until the array is set, isNeedCompile reports true and both
 * isStatic and isConstant report false. The template computes to DataValue.UNDEFINED and refuses
 * assignment, so anything useful it holds lies in its compiled children.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IFormulaTemplate;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataValue;
import com.cyvonia.xdata.query.define.AbstractFormulaSource;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

public class FormulaTemplateExpression extends AbstractFormulaSource implements IExpression, IFormulaTemplate{
	
	/**
	 * Formula kind, passed unchanged to the parser and returned by getFormulaKind.
	 */
	private final int kind;
	private String groupName;
	/**
	 * Null until parseFormula gets a non-null array from the parser. A null result leaves the
	 * template in need of compilation.
	 */
	private IExpression[] expressions;
	
	public FormulaTemplateExpression(int kind, String formula) {
		super(formula);
		this.kind = kind;
	}
	
	@Override
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName){
		this.groupName = groupName;
	}
	
	@Override
	public boolean isStatic() {
		// An uncompiled template is never treated as static.
		if (this.expressions == null){
			return false;
		}
		// Static only when every child is static. An empty array counts as static.
		for(int i=expressions.length-1;i>=0;i--){
			if (!expressions[i].isStatic()){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isConstant() {
		if (this.expressions == null){
			return false;
		}
		for(int i=expressions.length-1;i>=0;i--){
			// A null child makes the template non-constant. An empty array of children counts as
			// constant.
			if (expressions[i]==null || !expressions[i].isConstant()){
				return false;
			}
		}
		return true;
	}
	
	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
		if (this.expressions != null){
			IExpression exp;
			for(int i=0;i<this.expressions.length;i++){
				exp = expressions[i];
				// A child is walked only if the visitor agrees in enterChild, and exitChild is
				// called only for children that were entered.
				if (visitor.enterChild(XData.VISIT_KIND_EXPRESSION,exp,this,data,monitor)){
					exp.accept(visitor, data, monitor);
					visitor.exitChild(XData.VISIT_KIND_EXPRESSION,exp,this,data,monitor);
				}
			}
		}
	}
	
	@Override
	public int getFormulaKind() {
		return this.kind;
	}
	
	@Override
	public <TContextData> boolean isNeedCompile(ICompileContext<TContextData> context) {
		// Compile state is read from the children array alone; the context is not consulted.
		if (this.expressions==null){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public <TContextData> boolean parseFormula(IFormulaParser<TContextData> parser, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// The parser's result, null included, replaces any earlier children array. Success means a
		// non-null array came back, even an empty one.
		this.expressions = parser.parseTemplate(getFormulaKind(),getFormula(),this,context,monitor);
		if (this.expressions!=null){
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public IExpression[] getFormulaExpressions() {
		return this.expressions;
	}
	
	@Override
	public IExpression getFormulaExpression() {
		// Gives the first child, or null when the template is uncompiled or has no children.
		return (this.expressions!=null&&this.expressions.length>0)?this.expressions[0]:null;
	}
	
    @Override
    public <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor)
            throws ProblemException {
        // The template yields UNDEFINED whatever the context.
        return DataValue.UNDEFINED;
    }

    @Override
    public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context, IMessageMonitor monitor) {
        // Reports ERROR_NOT_ASSIGNABLE to the monitor instead of throwing, then returns false.
        ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE,
                ProblemConstants.ERROR_NOT_ASSIGNABLE,
                "无法进行赋值操作，模板公式[" + this.toString() + "]不允许被赋值。", value, this, monitor);
        return false;
    }
	
	@Override
	public int getResultType() {
		return 0;
	}
	
	@Override
	public String toString() {
		return "TEMPLATE<\""+getFormula()+"\">";
	}
	
	public String getTitle(){
		return this.getName();
	}
	
	@Override
    public void dispose() {
        if (expressions != null) {
            // Children are disposed from last to first, skipping null entries, before the base
            // class disposes its own state.
            for (int i = expressions.length - 1; i >= 0; i--) {
                if (expressions[i] != null) {
                    expressions[i].dispose();
                }
            }
        }
        super.dispose();
    }
}
