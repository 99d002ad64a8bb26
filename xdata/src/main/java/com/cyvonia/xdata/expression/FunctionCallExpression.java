/*
 * Calls a formula function with the values of its parameter expressions. compute evaluates each
 * parameter in order and passes the resulting array to the function's call. Whether the call is
 * static is worked out once and cached. The result type comes from the function, falling back to a
 * type derived from the parameters. The node cannot be assigned, and dispose disposes the
 * parameters and drops both references.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 函数调用表达式
 * 
 */
public class FunctionCallExpression extends AbstractValueExpression {

	private IFormulaFunction function;
	
	/**
	 * Parameter expressions in call order. The array may be empty but is non-null from
	 * construction until dispose.
	 */
	private IExpression[] paramters;
	
	/**
	 * Cached result of isStatic, null until the first call.
	 */
	private Boolean staticCase;
	
	/**
	 * 构建函数调用表达式
	 * @param function 公式函数
	 * @param paramters 参数表达式
	 */
	public FunctionCallExpression(IFormulaFunction function, IExpression[] paramters){
		if (function == null){
			throw new IllegalArgumentException("function");
		}
		if (paramters == null){
			throw new IllegalArgumentException("paramters");
		}
		this.function = function;
		this.paramters = paramters;
	}
	
	@Override
	public boolean isStatic() {
		if (staticCase == null){
			// Static only when the function and every parameter are static, and the loop stops at
			// the first dynamic parameter. For example, with a static function and parameters
			// [static, dynamic], the last parameter is checked first, dym becomes true, and the
			// answer is false.
			boolean dym = !this.function.isStatic();
			if (!dym && this.paramters!=null && this.paramters.length != 0){
				int i = this.paramters.length - 1;
				for(;!dym && i >= 0;i--){
					dym = !this.paramters[i].isStatic();
				}
			}
			// The answer is stored and reused on later calls without being recalculated.
			this.staticCase = !dym;
		}
		return this.staticCase;
	}
	
	@Override
	public int getResultType() {
		int type = this.function.getResultType();
		// When the function's own result type is DATA_TYPE_NULL, the type is taken from the parameter
		// expressions instead.
		if (type == XData.DATA_TYPE_NULL){
			type = this.function.getResultType(this.paramters);
		}
		return type;
	}
	
	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context,IMessageMonitor monitor) throws ProblemException {
		//获取参数
		IDataValue[] paraValues = new IDataValue[this.paramters.length];
		// Parameters are evaluated left to right before the call. A ProblemException from any of
		// them stops evaluation, and the function is not called.
		for(int i=0;i<paraValues.length;i++){
			paraValues[i] = this.paramters[i].compute(context, monitor);
		}
		//调用函数
		return this.function.call(paraValues, context, monitor);
	}
	
	@Override
	public <TContextData> boolean assign(IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		// Reports ERROR_NOT_ASSIGNABLE naming the function, then returns false rather than
		// throwing.
		ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE, "无法进行赋值操作，函数["+this.function.getName()+"]的节点不是可以赋值的对象。", value, this, monitor);
		return false;
	}
	
	@Override
	public boolean isAssignable() {
		return false;
	}
	
	@Override
	public boolean equals(IComputable other) {
		if(this == other){
			return true;
		}
		if (other instanceof FunctionCallExpression){
			FunctionCallExpression otherFunCall = (FunctionCallExpression)other;
			// Equal when the functions are equal and the parameters match pairwise in number and
			// order. The cached staticCase is not compared.
			if (otherFunCall.function.equals(this.function) && otherFunCall.paramters.length == this.paramters.length){
				for(int i=this.paramters.length-1;i>=0;i--){
					if (!this.paramters[i].equals(otherFunCall.paramters[i])){
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	@Override
	public void dispose() {
		if (this.paramters != null){
			// Parameters are disposed last to first, skipping nulls. The references are cleared
			// afterwards, which makes isDisposed report true.
			for(int i=paramters.length-1;i>=0;i--){
				if (paramters[i]!=null){
					paramters[i].dispose();
				}
			}
		}
		this.function = null;
		this.paramters = null;
	}
	
	public boolean isDisposed() {
		if (this.function == null){
			return true;
		} else {
			return false;
		}
	}
}
