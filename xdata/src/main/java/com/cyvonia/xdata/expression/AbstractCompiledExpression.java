/*
 * Base for compiled formula expressions: keeps the source formula, the AST root, the owning query
 * block, an optional condition and a lazily built result ID. accept(IQueryAccessBuilder) registers
 * a RealComputer under the result ID once per ID. That computer checks the condition and then
 * calls the subclass's realCompute, while compute later reads the stored result back from the
 * context through QueryUtil. Equality and hashing follow the result ID, plus the condition for
 * equals, so expressions with the same ID share one computation. dispose clears the references,
 * and isDisposed reports it through the AST root.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.DataUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 抽象的编译后表达式<br>
 * 构造它时，需要指定原始的公式<br>
 * 实现者需要实现抽象方法 {@link #createResultID()}
 */

public abstract class AbstractCompiledExpression<TAst> implements ICompiledExpression<TAst>
{
	/**
	 * Provides the formula text and group name. It is read by getDefaultExpression, getTitle,
	 * assign and newResultIDBuilder, and becomes null after dispose.
	 */
	private IFormulaSource source;
	private TAst astRoot;
	
	/**
	 * Stored for callers through the setter and getter; this class does not read it itself.
	 */
	private long orderNumber;
	
	/**
	 * The query block that owns this expression; toString appends it after '@' when set.
	 */
	private IQueryBlock belone;
	/**
	 * Filled by the first getResultID call through createResultID or by setResultID. dispose does
	 * not clear it.
	 */
	private String resultID;														//结果ID，首次使用时创建
	private IConditionExpression condition;
	private String expression;
	
	/**
	 * Extra expressions that the container visitor walks after the AST root.
	 */
	private IExpression[] partials;  //附属的表达式
	
	protected AbstractCompiledExpression(IFormulaSource source,TAst astRoot, IQueryBlock belone)
	{
		// A non-null root is required because isDisposed treats a null root as disposed.
		if (astRoot == null) {
			throw new IllegalArgumentException("astRoot");
		}
		
		this.belone = belone;
		this.source = source;
		this.astRoot = astRoot;
	}
	
	public IExpression[] getPartials()
	{
		return this.partials;
	}
	
	public void setPartials(IExpression[] partials)
	{
		this.partials = partials;
	}
	
	
	/**
	 * @see com.cyvonia.xdata.ICompiledExpression#ready(com.cyvonia.xdata.ICompileContext, IMessageMonitor)
	 */

	public void ready(ICompileContext<?> context,IMessageMonitor monitor)
	{
		//创建实际表达式
		String exp = tryCreateExpression(context,monitor);
		// A null result keeps the current expression, so the default tryCreateExpression changes
		// nothing.
		if (exp != null) {
			setExpression(exp);
		}
	}
	
	/**
	 * 辅助方法：尝试获得指定id的重定向ID<br/>
	 * 注意：当查询语句拆分为多个块去获取数据时，使用该方法获得表达式需要依赖的实际数据ID
	 * @param <TContextData>
	 * @param id
	 * @param context
	 * @return  重定向ID，没有重定向时返回原始ID
	 */

	protected <TContextData> String getRealID(String id, IDataContext<TContextData> context)
	{
		// Null IDs pass through as null without consulting the context.
		if (id == null) {
			return null;
		}
		
		// Falls back to the original ID when the context has no redirect for it.
		String redirected = context.getRedirectedID(id);   //获取ID在本地查询块中的ID
		return redirected != null ? redirected : id;
	}
	

	/**
	 * Default returns null, so ready leaves the expression unset unless a subclass overrides this.
	 */
	protected String tryCreateExpression(ICompileContext<?> context,IMessageMonitor monitor)
	{  //默认返回空，如果返回非空，就替换掉原始公式
		return null;
	}
	
	//============================================================================================================================================
	//  ICompiledExpression

	
	public String getDataID() 
	{
		// The data ID is the result ID, so calling this may trigger createResultID.
		return getResultID();
	}
	
	/**
	 * The result ID also serves as the dependency key, so expressions with equal IDs count as one
	 * dependency.
	 */
	public Object getRelyingKey()
	{
		return getResultID();
	}

	
	public void setOrderNumber(long orderNumber)
	{
		this.orderNumber = orderNumber;
	}

	
	public long getOrderNumber()
	{
		return this.orderNumber;
	}
	
	public IConditionExpression getCondition()
	{
		return this.condition;
	}
	
	/**
	 * 设置条件表达式
	 * @param condition
	 */
	
	public void setCondition(IConditionExpression condition)
	{
		this.condition = condition;
	}

	//============================================================================================================================================

	
	public String getFormulaExpression()
	{
		//优先取缺省表达式
		String exp = this.getDefaultExpression();
		// The default expression is the source formula, so a value set through setExpression shows
		// here only when getDefaultExpression returns null.
		return exp != null ? exp : getExpression();
	}
	
	public String getExpression()
	{
		return this.expression;
	}
	
	/**
	 * 获得缺省表达式，如果方法返回非空，说明存在缺省方法；<br/>
	 * 整个原始公式完全就是一个表达式的，属于缺省表达式。
	 * @return
	 */
	
	protected String getDefaultExpression()
	{
		// Requires a live source; after dispose source is null and this call fails.
		return getSource().getFormula();
	}
	
	/**
	 * 设置新的表达式
	 * @param expression
	 */
	
	public void setExpression(String expression)
	{
		this.expression = expression;
	}
	
	public IQueryBlock getBelone()
	{
		return this.belone;
	}
	
	public void setBelone(IQueryBlock belone)
	{
		this.belone = belone;
	}

	public TAst getAstRoot()
	{
		return this.astRoot;
	}
	
	//=================================================================================================
	/**
	 * 	对内部的临时表达式对象进行遍历
	 */
	
	public <TData> void accept(IContainerVisitor<TData> visitor, TData data,IMessageMonitor monitor)
	{
		// The root is announced as a compiled-expression node. exitChild runs only when enterChild
		// returns true.
		if (visitor.interest(XData.VISIT_KIND_COMPILED_EXPRESSION) 
			&& visitor.enterChild(XData.VISIT_KIND_COMPILED_EXPRESSION, this.astRoot, this, data,monitor)	) {
			visitor.exitChild(XData.VISIT_KIND_COMPILED_EXPRESSION, this.astRoot, this, data,monitor);
		}
		
		// Partials are visited only if present and the visitor declares interest in plain
		// expressions, each as its own enter/exit pair.
		if (this.partials != null && visitor.interest(XData.VISIT_KIND_EXPRESSION)) {
			for (int i = 0; i < this.partials.length; i++)
			{
				if (visitor.enterChild(XData.VISIT_KIND_EXPRESSION, this.partials[i], this, data,monitor)) {
					visitor.exitChild(XData.VISIT_KIND_EXPRESSION, this.partials[i], this, data,monitor);
				}
			}
		}
	}
	
	//=================================================================================================
	/**
	 * @see com.cyvonia.xdata.ICompiledExpression#compute(com.cyvonia.xdata.IDataContext, IMessageMonitor)
	 */
	
	public <TContextData> IDataValue compute(IDataContext<TContextData> context,IMessageMonitor monitor) throws ProblemException
	{
		//从上下文中获取计算结果
		return QueryUtil.getResultValue(getResultID(), getResultID(), context,monitor);
	}
	
	
	/**
	 * @see com.cyvonia.xdata.ICompiledExpression#assign(IDataValue, IDataContext, IMessageMonitor)
	 */
	
	public <TContextData> boolean assign(IDataValue value, IDataContext<TContextData> context,IMessageMonitor monitor)
	{
		// Always reports a not-assignable problem through the monitor and refuses, because a
		// compiled formula cannot be an assignment target.
		ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_NOT_ASSIGNABLE
				, "无法进行赋值操作，公式["+ getSource().getFormula() + "]不能作为赋值目标。", value, this,monitor);
		return false;
	}
	
	//====================================================================================================================================
	
	
	public <TContextData> void accept(IQueryAccessBuilder<TContextData> builder, IQueryContext<TContextData> context,IMessageMonitor monitor)
	{
		//根据结果id判断是否已安装，相同key的计算方式相同
		if (builder.isServed(getResultID(),this)) {
			// An ID already served means an equal computation is already installed, so nothing is
			// added twice.
			return;
		}
		
		//追加计算
		builder.addComputeAccess(getResultID() , this.createRealComputer(context,monitor), null, this, context,monitor);
		//结束服务
		builder.appendServed(getResultID(), this);
	}
	
	
	/**
	 * 创建包装后的计算对象<br/>
	 * 注意：缺省情况下返回RealComputer，子类可以重载该方法返回其它IComputable对象
	 * @param <TContextData>
	 * @param context
	 * @return
	 */
	
	protected <TContextData> IComputable createRealComputer(IQueryContext<TContextData> context,IMessageMonitor monitor)
	{
		// Subclasses can return a different IComputable, but the default computer keeps the
		// condition check before realCompute.
		return new RealComputer();
	}
	//====================================================================================================================================
	/**
	 * 进行实际计算操作，子类应该检测is_disposed属性
	 * @param context
	 * @return
	 * @throws ProblemException 
	 */
	
	public abstract <TContextData> IDataValue realCompute(IDataContext<TContextData> context,IMessageMonitor monitor) throws ProblemException;
	
	/**
	 * 创建实际的结果ID（设置给resultID属性）
	 * @return
	 */
	
	protected abstract String createResultID();
	
	//====================================================================================================================================
	/**
	 * 创建产生结果ID的辅助方法<br/>
	 * 返回：资源组名(如果有)加#号开头的StringBuilder，否则为空的StringBuilder。
	 * @return
	 */
	
	protected StringBuilder newResultIDBuilder()
	{
		// With group name "grp" the builder starts as "grp#"; without a group it starts empty.
		String form = getSource().getGroupName();
		
		return form != null ? 
				new StringBuilder(form).append('#') : new StringBuilder();
	}
	//=======================================================================================================
	
	public IFormulaSource getSource()
	{
		return this.source;
	}
	
	/**
	 * 获得结果ID<br/>
	 * 如果尚没有设置，就自动调用{@link #createResultID()}来创建<br/>
	 * @return
	 */
	
	public String getResultID()
	{
		// Lazy creation: createResultID runs once, and the result is cached for equals, hashCode
		// and the builder keys.
		if (this.resultID == null) {
			this.resultID = createResultID();
		}
		
		return this.resultID;
	}
	
	/**
	 * 设置结果ID（最终用于取数）
	 * @param resultID
	 */
	
	public void setResultID(String resultID)
	{
		this.resultID = resultID;
	}
	
	/**
	 * 获得表达对象的名字
	 */
	
	public String getName()
	{
		// Reads the field directly, so this is null until getResultID or setResultID has filled
		// it.
		return resultID;
	}
	
	//============================================================================================================================================
	/**
	 *  toString() 的表示格式为：resultID@belone.toString() <br/>
	 *  例：ftsy2010#3@72439811  
	 *@return
	 */


	public String toString()
	{
		// Calls createResultID again instead of using the cached ID, so the text may differ from
		// getResultID after setResultID.
		if (this.getBelone() == null) {
			return createResultID();
		}
		
		// Result is the created ID, then '@', then the owner block's own toString.
		StringBuilder sb = new StringBuilder(createResultID());
		sb.append('@').append(getBelone().toString());
		return sb.toString();
	}
	
	/**
	 * 获得表达式标题，用于描述目的<br/>
	 * 注意：在子系统中，返回的是有意义的中文描述
	 * @return
	 */
	
	public String getTitle()
	{
		return getSource().getFormula();
	}
	
	
	public boolean equals(Object obj)
	{
		if (obj == this) {
			return true;
		}
		
		// Two expressions are equal when their result IDs match and their conditions are equal
		// according to DataUtil.equals.
		if (obj instanceof AbstractCompiledExpression) {
			//根据结果ID和条件是否都一样
			return ((AbstractCompiledExpression<?>) obj).getResultID().equals(getResultID()) 
					&& DataUtil.equals(this.condition, ((AbstractCompiledExpression<?>) obj).condition);
		}
		
		return false;
	}
	
	public int hashCode()
	{
		// Uses only the result ID. Equal objects share an ID, so their hash codes match even
		// though the condition is left out.
		return getResultID().hashCode();
	}

	//=================================================================================================
	
	public void dispose()
	{
		// Disposes the AST root as well when it supports IDisposable, then drops it, which also
		// makes isDisposed true.
		if (this.astRoot != null) {
			if (this.astRoot instanceof IDisposable) {
				((IDisposable) this.astRoot).dispose();
			}
			this.astRoot = null;
		}
		// The result ID and partials are kept, so hashCode and getPartials still work after
		// dispose.
		this.source = null;	
		this.belone = null;
		this.condition = null;
		this.expression = null;
	}
	
	public boolean isDisposed()
	{
		// Disposal is tracked by the root alone; the constructor's non-null rule means false until
		// dispose.
		return this.astRoot == null;
	}

	public boolean equals(IComputable other)
	{
		if (other == this) {
			return true;
		}
		
		if (other instanceof AbstractCompiledExpression) {
			//根据结果ID和条件是否都一样
			return ((AbstractCompiledExpression<?>) other).getResultID().equals(getResultID()) 
					&& DataUtil.equals(this.condition, ((AbstractCompiledExpression<?>) other).condition);
		}
		
		return false;
	}

	
	//=================================================================================================
	protected final class RealComputer implements IComputable
	{
		
		/**
		 * 只有公式的本身和条件都是静态的，整个计算单元才是静态的 
		 */
		
		public boolean isStatic()
		{
			// Static only when the owner is static and there is either no condition or a static
			// one.
			return AbstractCompiledExpression.this.isStatic() && (AbstractCompiledExpression.this.condition == null || AbstractCompiledExpression.this.condition.isStatic());
		}
		
		public String getResultID()
		{
			return AbstractCompiledExpression.this.getResultID();
		}

		protected AbstractCompiledExpression<TAst> getOwner()
		{
			return AbstractCompiledExpression.this;
		}
		
		public <TContextData> IDataValue compute(IDataContext<TContextData> context,IMessageMonitor monitor) throws ProblemException
		{
			// A failed condition yields an undefined value named by the result ID, and realCompute
			// is not run.
			if (AbstractCompiledExpression.this.condition != null && !AbstractCompiledExpression.this.condition.computeCondition(context,monitor)) {
				//条件不符合，值总是未定义的
				return context.getDataFactory().getUndefined(AbstractCompiledExpression.this.getResultID());
			}
			
			// Uses the owner's realCompute; a disposed owner is left for subclasses to detect.
			return realCompute(context,monitor);
		}
		
		/**
		 * 根据自身的归属相等，判断都相同 <br/>
		 */
		
		public boolean equals(Object obj)
		{
			if (obj == this) {
				return true;
			}
			
			// Computers match when their owners are equal, meaning the same result ID and
			// condition.
			if (obj instanceof AbstractCompiledExpression<?>.RealComputer) {
				return ((RealComputer) obj).getOwner().equals(getOwner());
			}
			
			return false;
		}
		
		public int hashCode()
		{
			// Hashes like its owner, consistent with the owner-based equals above.
			return getOwner().hashCode();
		}

		
		public boolean equals(IComputable other)
		{
			if (other == this) {
				return true;
			}
			
			if (other instanceof AbstractCompiledExpression<?>.RealComputer) {
				return ((RealComputer) other).getOwner().equals(getOwner());
			}
			
			return false;
		}
	}

}
