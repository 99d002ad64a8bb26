/*
 * Compiles formulas over structured data by extending the default parser. initialize registers
 * every function and macro the data-define provider lists into the shared syntax. At parse time a
 * data finder is built from the compile context's node provider, and a configured factory, if any,
 * builds the parser. After compilation, afterCompiled picks the formula's owning query block, then
 * visits and routes each referenced node and records cross-block dependencies. It also
 * preprocesses macros and marks the expression ready. accessCalculateTarget turns the left side of
 * an assignment into an assign-kind target tied to the compiled expression's data id.
 */
package com.cyvonia.xdata.extension.formula;

import com.cyvonia.expression.functions.Function;
import com.cyvonia.expression.nodes.FunctionNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.expression.parsing.ExpressionSyntax;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.IAssignable;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompiledExpression;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaFunction;
import com.cyvonia.xdata.IFormulaMacro;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaNodeProvider;
import com.cyvonia.xdata.IFormulaNodeProvider2;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.expression.ReferenceFormulaNode;
import com.cyvonia.xdata.extension.internal.CompiledCalculateExpression;
import com.cyvonia.xdata.extension.internal.CompiledExpression;
import com.cyvonia.xdata.extension.internal.DefaultFormulaParser;
import com.cyvonia.xdata.extension.internal.FormulaFunctionAdaptor;
import com.cyvonia.xdata.extension.internal.FormulaMacroAdaptor;
import com.cyvonia.xdata.extension.internal.StructuredDataFinder;
import com.cyvonia.xdata.extension.internal.StructuredDataFinder2;
import com.cyvonia.xdata.extension.internal.util.ExpressionUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IFactory2;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class StructuredFormulaParser<TContextData> extends DefaultFormulaParser<TContextData> {

	public StructuredFormulaParser() {
		// Defaults to the non-precision syntax.
		this(false);
	}

	public StructuredFormulaParser(boolean precision) {
		// A true flag selects the precision syntax; false selects the default syntax.
		super(precision ? Parser.createPrecisionSyntax() : Parser.createDefaultSyntax());
	}

	public StructuredFormulaParser(ExpressionSyntax syntax) {
		super(syntax);
	}

	/**
	 * Optional; while null, createParser falls back to the inherited parser creation.
	 */
	private IFactory2<Parser, ExpressionSyntax, DynamicDataFinder> parserFactory;

	public IFactory2<Parser, ExpressionSyntax, DynamicDataFinder> getParserFactory() {
		return parserFactory;
	}

	public void setParserFactory(IFactory2<Parser, ExpressionSyntax, DynamicDataFinder> parserFactory) {
		this.parserFactory = parserFactory;
	}

	public void initialize(TContextData contextData, IDataDefineProvider<TContextData> provider,
			IMessageMonitor monitor) {
		// Functions go in before macros, and both use registerFunction on the same syntax, so both
		// kinds become callable names in later parses.
		registerFunctions(contextData, provider, monitor);
		registerMacros(contextData, provider, monitor);
	}

	protected void registerFunctions(TContextData contextData, IDataDefineProvider<TContextData> provider,
			IMessageMonitor monitor) {
		Collection<? extends IFormulaFunction> funs = provider.listDataDefine(IFormulaFunction.class, null, contextData,
				monitor);
		for (IFormulaFunction fun : funs) {
			// A function that supplies its own Function adaptor is registered as is; otherwise it
			// is wrapped.
			Function ff = fun.getAdaptor(Function.class);
			if (ff == null)
				ff = new FormulaFunctionAdaptor(fun);
			getSyntax().registerFunction(ff);
		}
	}

	protected void registerMacros(TContextData contextData, IDataDefineProvider<TContextData> provider,
			IMessageMonitor monitor) {
		Collection<? extends IFormulaMacro> macros = provider.listDataDefine(IFormulaMacro.class, null, contextData,
				monitor);
		for (IFormulaMacro macro : macros) {
			// Same choice as for functions, with macros wrapped in FormulaMacroAdaptor when they
			// offer no adaptor.
			Function ff = macro.getAdaptor(Function.class);
			if (ff == null)
				ff = new FormulaMacroAdaptor(macro);
			getSyntax().registerFunction(ff);
		}
	}

	@Override
	protected DynamicDataFinder createDataFinder(int kind, IFormulaSource source,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
		IFormulaNodeProvider<TContextData> nodeProvider = getFormulaNodeProvider(source, context, monitor);
		// Providers that implement IFormulaNodeProvider2 get the richer finder; any other
		// provider, including null, gets StructuredDataFinder.
		if (nodeProvider instanceof IFormulaNodeProvider2) {
			return new StructuredDataFinder2<>((IFormulaNodeProvider2<TContextData>) nodeProvider, source, context,
					monitor);
		}
		return new StructuredDataFinder<>(nodeProvider, source, context, monitor);
	}

	/**
	 * 获得动态公式的节点提供器。
	 * 
	 * @param source  公式的来源。
	 * @param context 编译过程上下文。
	 * @param monitor 公式配置消息监视器。
	 * @return {@link IFormulaNodeProvider}
	 */
	protected IFormulaNodeProvider<TContextData> getFormulaNodeProvider(IFormulaSource source,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
		IFormulaNodeProvider<TContextData> nodeProvider = context.getFormulaNodeProvider();
		// A missing provider is only warned about, and null is still returned to the caller.
		if (nodeProvider == null) {
			ProblemUtil.warn(XData.PROBLEM_KIND_COMPILE, ProblemConstants.WARN_NON_FORMULA_NODE_PROVIDER, "公式动态节点的提供器丢失。", context, this, monitor);
		}
		return nodeProvider;
	}

	@Override
	protected CompiledCalculateExpression createCalculateExpression(int templateIndex, String blockid,
			IFormulaSource source, Node assignTarget, Node assignSource) {
		// When the left side wraps a formula node, the source takes that node's block before the
		// base class creates the expression.
		if (assignTarget instanceof IFormulaAdaptor) {
			IFormulaNode fn = ((IFormulaAdaptor) assignTarget).getFormulaNode();
			if (fn != null) {
				source.setBelone(fn.getBelone());
			}
		}
		return super.createCalculateExpression(templateIndex, blockid, source, assignTarget, assignSource);
	}

	@Override
	protected void accessCalculateTarget(String blockID, Node assignTarget, ICompiledCalculateExpression<Node> cpExp,
			IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		IAccessableFormulaNode accessable = assignTarget.getAdaptor(IAccessableFormulaNode.class);
		boolean ready = false;
		// Only an accessible node that reports itself assignable becomes the target; a failure to
		// apply the assign kind is reported, but wiring continues.
		if (accessable != null && accessable.isAssignable()) {
			try {
				accessable.applyAccessKind(XData.ACCESS_KIND_ASSIGN);
			} catch (ProblemException e) {
				ProblemUtil.error(e.getProblem(), monitor);
			}
			// Links the target to the compiled expression by the expression's data id.
			accessable.setAssignSourceID(cpExp.getDataID());
			cpExp.setAssignTarget(accessable);
			this.setTargetNodeCondition(accessable, source, context, monitor);
			accessable.ready(context, monitor);
			ready = true;
			IQueryBlock qb_fn = accessable.getBelone();
			IQueryBlock qb_ce = cpExp.getBelone();
			// A target with no block of its own is tied to the block being compiled.
			if (qb_fn == null) {
				qb_fn = context.getCurrentBlock();
			}
			qb_fn.addRelying(accessable, cpExp);
			// The dependency is recorded in the expression's block as well only when that block
			// differs, so it is never added twice to one block.
			if (qb_ce != null && !qb_ce.equals(qb_fn)) {
				qb_ce.addRelying(accessable, cpExp);
			}
		} else {
			// Problem code 4103 is shared with setTargetNodeCondition.
			ProblemUtil.warn(4103, new StringBuilder("运算公式\"").append(source.getFormula())
					.append("\"的等号左边不是一个可赋值的对象，无法作为赋值的目标。请检查公式配置。").toString(), source, 0, 0, this, context);
		}
		// Ensures an accessible but non-assignable node is still made ready, so ready runs once on
		// either branch.
		if (accessable != null && !ready) {
			accessable.ready(context, monitor);
		}
		// 将计算公式编译后的引用节点路由到字段中。
		IFormulaNode fn = accessable != null ? accessable : assignTarget.getAdaptor(IFormulaNode.class);
		// Routes the accessible node, or else any plain formula node the target adapts to.
		if (fn != null) {
			this.routeFormulaNode(fn, source, context);
		}
	}

	protected void setOrderNumber(ICompiledExpression<Node> ce, ICompileContext<TContextData> context) {
		// The order number is the context's status version at compile time.
		ce.setOrderNumber(context.getStatusVersion());
	}

	@Override
	protected void afterCompiled(CompiledExpression ce, IFormulaSource source, ICompileContext<TContextData> context,
			IMessageMonitor monitor) {
		// 设置编译版本
		this.setOrderNumber(ce, context);
		// 收集所有的引用节点。
		List<IFormulaNode> formulaNodes = new ArrayList<>();
		// Macro calls are gathered apart from reference nodes because they are preprocessed
		// separately below.
		List<FunctionNode> formulaMacros = new ArrayList<>();
		IQueryBlock redirectBlock = null;
		try {
			// On failure the problem is reported and redirectBlock stays null, so block selection
			// falls back as if no node named a block.
			redirectBlock = ExpressionUtil.collectFormulaNodes(formulaNodes, formulaMacros, ce);
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(), monitor);
		}
		// 设置公式的归属区域。
		IQueryBlock priBlock = ce.getBelone();// 这个区域可能是源表达式节点设置的区域。
		// Block precedence: the expression's own block, then the block named by its nodes, then
		// the current block. For example, with no own block and no redirect, the current block is
		// written to both source and expression.
		if (priBlock == null) {
			if (redirectBlock == null) {
				priBlock = context.getCurrentBlock();
			} else {
				priBlock = redirectBlock;
			}
			source.setBelone(priBlock);
			ce.setBelone(priBlock);
		} else if (redirectBlock != null && !priBlock.equals(redirectBlock)) {
			// On a conflict the expression keeps its own block; only an error is reported.
			ProblemUtil.error(XData.PROBLEM_KIND_COMPILE, ProblemConstants.ERROR_CONFLICT_BLOCK, "公式的区域限定与其表达式不符，请检查公式配置。", ce, this, monitor);
		}
		// 检查整个公式内是否有属于等号左边的引用节点，如果有，需要将该节点设置为赋值：仅预期为可赋值，其他节点不能设为赋值。
		IAccessableFormulaNode sensitive = null;
		// Only an assignable that is also an accessible node can mark matching references below.
		IAssignable assign = ce.getAdaptor(IAssignable.class);
		if (assign != null && assign instanceof IAccessableFormulaNode) {
			sensitive = (IAccessableFormulaNode) assign;
		}
		// 遍历公式中的每一个节点。
		for (int i = 0; i < formulaNodes.size(); i++) {
			IFormulaNode fn = formulaNodes.get(i);
			// 设置公式节点的访问性质（这个方法里有对节点的各种处理）。
			this.visitFormulaNode(fn, sensitive, source, context, monitor);
			// 将计算公式编译后的引用节点路由到字段中。
			this.routeFormulaNode(fn, source, context);
			IQueryBlock nodeBlock = fn.getBelone();
			// A node from another block makes that block record the expression's dependency on it.
			if (nodeBlock != null && !nodeBlock.equals(priBlock)) {
				nodeBlock.addRelying(ce, fn);
			}
		}
		// 有宏的话，对宏进行编译期预处理，并设置宏的抽象节点。
		if (formulaMacros.size() != 0) {
			List<IExpression> partials = new ArrayList<>();
			for (int i = 0; i < formulaMacros.size(); i++) {
				FunctionNode fn = formulaMacros.get(i);
				// The macro is recovered from the adaptor that registerMacros put into the syntax.
				IFormulaMacro fm = ((FormulaMacroAdaptor) fn.getFunction()).getMacro();
				// Parameters are converted into expressions for the macro, which also receives the
				// root statement of the owning block.
				IExpression replacement = fm.preprocess(
						FormulaFunctionAdaptor.getExpressions(fn.getParameters(), fm),
						(IQueryStatement) priBlock.root(), context, monitor);
				// A null replacement leaves the macro call unchanged.
				if (replacement != null) {
					fn.setReplacement(new ExpressionNodeAdaptor(replacement));
					partials.add(replacement);
				}
			}
			if (partials.size() != 0) {
				// Partials are set only when at least one macro produced a replacement.
				ce.setPartials(partials.toArray(new IExpression[partials.size()]));
			}
		}
		// 公式设为可用状态。
		ce.ready(context, monitor);
		// Dependencies are recorded after ready: the source depends on the expression, and the
		// expression depends on all collected nodes.
		priBlock.addRelying(source, ce);
		priBlock.addRelying(ce, formulaNodes);
	}

	/**
	 * Recursive: it descends into a statistic node's real node and stops when there is none or it
	 * is the node itself.
	 */
	protected void visitFormulaNode(IFormulaNode fn, IAccessableFormulaNode sensitive, IFormulaSource source,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// 公式节点所在的区域
		IQueryBlock block = fn.getBelone();
		// 公式节点映射成访问节点。
		IAccessableFormulaNode accessable = null;
		if (fn instanceof IAccessableFormulaNode) {
			accessable = (IAccessableFormulaNode) fn;
		}
		// 设置公式中引用到的公式节点的性质（访问性），从而收集出可以参与数据交互的日常的数据节点。
		if (accessable != null) {
			// Statistic nodes move to the formula's block; the earlier block, kept in block, is
			// handed to the real node below.
			if (accessable.getStatisticKind() != XData.STAT_KIND_NONE) {
				fn.setBelone(source.getBelone());
			}
			// A normal-access reference equal to the assignment target becomes orderly access
			// instead.
			if (sensitive != null && accessable.getAccessKind() == XData.ACCESS_KIND_NORMAL
					&& accessable.equalsNode(sensitive)) {
				try {
					accessable.applyAccessKind(XData.ACCESS_KIND_ORDERLY);
				} catch (ProblemException e) {
					ProblemUtil.error(e.getProblem(), monitor);
				}
			}
		}
		// 选择字段并激活
		if (fn instanceof IAccessableFormulaNode) {
			((IAccessableFormulaNode) fn).ready(context, monitor);
		}
		// A statistic node's real node keeps the original block and is visited and routed like any
		// other node. The dependency then goes into the statistic node's block and, if different,
		// the real node's block.
		if (accessable != null && accessable.getStatisticKind() != XData.STAT_KIND_NONE) {
			IFormulaNode realNode = accessable.getRealNode();
			if (realNode != null && realNode != fn) {
				realNode.setBelone(block);// 保持原有区域。
				visitFormulaNode(realNode, sensitive, source, context, monitor);
				// 将计算公式编译后的引用节点路由到字段中。
				this.routeFormulaNode(realNode, source, context);
				IQueryBlock qb_fn = fn.getBelone();
				IQueryBlock realNodeBlock = realNode.getBelone();
				if (qb_fn == null) {
					qb_fn = context.getCurrentBlock();
				}
				qb_fn.addRelying(accessable, realNode);
				if (realNodeBlock != null && !realNodeBlock.equals(qb_fn)) {
					realNodeBlock.addRelying(accessable, realNode);
				}
			}
		}
	}

	/**
	 * 设置赋值节点的条件。
	 * 
	 * @param assignTarget 赋值节点
	 * @param source       公式的来源。
	 * @param context      编译上下文
	 * @param monitor      消息监视器
	 */
	protected void setTargetNodeCondition(IFormulaNode assignTarget, IFormulaSource source,
			ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Only a null target reaches the warning branch; otherwise the context's current
		// conditions become the node's condition expression.
		ReferenceFormulaNode<?> rfn = (ReferenceFormulaNode<?>) assignTarget;
		if (rfn != null) {
			rfn.setConditionExpression(context.getCurrentConditions());
		} else {
			ProblemUtil.warn(4103, new StringBuilder("运算公式\"").append(source.getFormula())
					.append("\"的等号左边不是一个预期可赋值的对象，无法为其设置条件。请检查公式和参数配置。").toString(), source, 0, 0, this, context);
		}
	}

	@Override
	protected Parser createParser(int kind, IFormulaSource source, ICompileContext<TContextData> context,
			IMessageMonitor monitor) {
		// The factory gets the syntax and a fresh data finder built for this source.
		if (this.parserFactory != null) {
			return this.parserFactory.create(getSyntax(), this.createDataFinder(kind, source, context, monitor));
		} else {
			return super.createParser(kind, source, context, monitor);
		}
	}
}
