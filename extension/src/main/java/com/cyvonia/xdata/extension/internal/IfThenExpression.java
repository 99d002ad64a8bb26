/*
 * Compiles an IF condition THEN expression pair into one CompiledExpression. compute evaluates the
 * condition first and the then-expression only if it holds, returning UNDEFINED when the condition
 * fails. Result type and order number come from the then-expression, while constant and static
 * hold only if both parts have them. The same pair drives the readable description, the generated
 * expression text, the result ID and visitor traversal, always condition first and then the
 * then-expression.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.VoidNode;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.expression.NotExpression;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

/**
 * if-then表达式
 *
 */
public class IfThenExpression extends CompiledExpression implements IExpression {
	
	private CompiledExpression thenExp;

	/**
	 * 初始化
	 * @param condition 条件
	 * @param thenExp then表达式
	 * @param source 公式解析套件
	 * @param belone 公式解析所属查询块
	 */
	public IfThenExpression
			(IConditionExpression condition, CompiledExpression thenExp, IFormulaSource source, IQueryBlock belone) {
		// VoidNode.VOID is passed as the AST root because the logic lives in the condition and
		// thenExp. thenExp is not null-checked here, yet getResultType, getOrderNumber, compute
		// and getAdaptor dereference it, so callers must pass a non-null one.
		super(source, VoidNode.VOID, belone);
		if (condition == null)
			throw new NullPointerException("condition");
		this.setCondition(condition);
		this.thenExp = thenExp;
	}
	
	
	/**
	 * Marks whether this pair acts as an else branch; only its accessors use it here.
	 */
	private boolean isElse;
	
	/**
	 * if-else: if-then关系
	 * 
	 * @return if-else逻辑。
	 */
	public boolean isElse() {
		return isElse;
	}

	/**
	 * if-else: if-then关系
	 * 
	 * @param isElse 是否为else分支。
	 */
	public void setElse(boolean isElse) {
		this.isElse = isElse;
	}
	
	@Override
	public <TContextData> void getDescription(
			StringBuilder buffer,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
		FormulaDescriptionBuilder<?> builder = new FormulaDescriptionBuilder<>();
		
		buffer.append("如果条件“");
		IConditionExpression condition = this.getCondition();	
		
		// A compiled condition is described from its AST. A NotExpression is described by its
		// inner expression followed by the "not holding" wording, so NOT c reads as c not holding.
		// Any other condition falls back to toString.
		if (condition instanceof CompiledExpression) {
			((CompiledExpression) condition).getAstRoot().accept(builder, buffer, monitor);
			buffer.append("”成立，");
		} else if (condition instanceof NotExpression) {
			IConditionExpression notExp = ((NotExpression) condition).getSourceExpression();
			if(notExp instanceof CompiledExpression) {
				((CompiledExpression) notExp).getAstRoot().accept(builder, buffer, monitor);
			} else {
				buffer.append(notExp.toString());
			}
			buffer.append("”不成立，");
		} else {
			buffer.append(condition.toString());
			buffer.append("”成立，");
		}
		
		buffer.append(" 那么 ");
		this.thenExp.getDescription(buffer, context, monitor);
	}
	
	@Override
	protected String tryCreateExpression(ICompileContext<?> context,
			IMessageMonitor monitor) {
		try {
			// With the two parts rendered as X and Y, the text is "IF X THEN Y". Any exception
			// while rendering either part yields null, with the stack trace logged only in debug
			// mode.
			StringBuilder sb = new StringBuilder("IF ");
			this.getExpression(sb, this.getCondition(), context, monitor);
			sb.append(" THEN ");
			this.getExpression(sb, this.getThenExpression(), context, monitor);
			return sb.toString();
		} catch (Exception e) {
			if (XData.DEBUG) {
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			}
			return null;
		}
	}
	
	@Override
	protected String createResultID() {
		StringBuilder builder = this.newResultIDBuilder();
		builder.append("IF-THEN(\"");
		builder.append(this.getFormulaExpression());
		builder.append("\")");
		return builder.toString();
	}
	
	@Override
	public long getOrderNumber() {
		return thenExp.getOrderNumber();
	}

	/**
	 * 获取那么表达式
	 * @return ICompiledExpression<?>
	 */
	public ICompiledExpression<?> getThenExpression() {
		return this.thenExp;
	}

	@Override
	public int getResultType() {
		return this.thenExp.getResultType();
	}

	@Override
	public boolean isConstant() {
		if(this.getCondition().isConstant() && thenExp.isConstant()) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isStatic() {
		if(this.getCondition().isStatic() && thenExp.isStatic()) {
			return true;
		}
		return false;
	}

	@Override
	public <TContextData> IDataValue compute(IDataContext<TContextData> context,
			IMessageMonitor monitor)
			throws ProblemException {
		if(this.getCondition().computeCondition(context, monitor))
			return this.thenExp.compute(context, monitor);
		else
			return IDataValue.UNDEFINED;
	}

	public <TContextData> boolean assign(IDataValue value,
			IDataContext<TContextData> context, IMessageMonitor monitor) {
		return false;
	}

	@Override
	public boolean isAssignable() {
		return false;
	}

	@Override
	public <TData> void accept(IContainerVisitor<TData> visitor,
			TData data, IMessageMonitor monitor) {
		// enterChild decides whether each child is visited, and exitChild is called only for a
		// child that was entered, which keeps enter and exit calls paired.
		if (visitor.enterChild(XData.VISIT_KIND_CONDITION_EXPRESSION, this.getCondition(), this, data, monitor)){
			this.getCondition().accept(visitor, data, monitor);
			visitor.exitChild(XData.VISIT_KIND_CONDITION_EXPRESSION, this.getCondition(), this, data, monitor);
		}
		
		if (visitor.enterChild(XData.VISIT_KIND_EXPRESSION, this.thenExp, this, data, monitor)) {
			this.thenExp.accept(visitor, data, monitor);
			visitor.exitChild(XData.VISIT_KIND_EXPRESSION, this.thenExp, this, data, monitor);
		}
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// Any type the then-expression's class is assignable to, Object included, resolves to
		// thenExp before this expression's own adaptors are consulted.
		if (clazz.isAssignableFrom(this.thenExp.getClass()))
			return (TAdaptor)this.thenExp;
		else
			return super.getAdaptor(clazz);
	}
	
}
