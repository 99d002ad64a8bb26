/*
 * Compiles formula text into expression objects for five formula kinds, and leaves target
 * handling, data lookup and post-compile processing to subclasses. parseFormula and parseTemplate
 * each build a fresh Parser bound to a subclass data finder and dispatch on kind to the doParse
 * methods. They report an ExpressionException as a compile problem instead of throwing it;
 * parseFormula keeps only the first compiled expression, while parseTemplate keeps all of them.
 * Calculate and check formulas are split per statement and walked recursively: each If-Then-Else
 * node becomes a condition expression plus one IfThenExpression wrapper per leaf of its then and
 * else branches. The condition is pushed on the compile context while its branch compiles, and
 * dependencies are recorded in the owning query block. The syntax field is the only state, and
 * nulling it marks the service disposed.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.nodes.CheckExpression;
import com.cyvonia.expression.nodes.Expression;
import com.cyvonia.expression.nodes.IfThenElseNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.expression.parsing.ExpressionSyntax;
import com.cyvonia.expression.parsing.Parser;
import com.cyvonia.expression.token.Token;
import com.cyvonia.xdata.IAssignable;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IConditional;
import com.cyvonia.xdata.IDataRouter;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaParser;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IFormulaTemplate;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IRelying;
import com.cyvonia.xdata.IRelyingSource;
import com.cyvonia.xdata.IRelyingTarget;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xdata.extension.formula.ICompiledCalculateExpression;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.utils.ExceptionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象的公式解析服务
 *
 * @param <TContextData> 编译上下文数据的类型
 */
public abstract class DefaultFormulaParser<TContextData> implements IFormulaParser<TContextData> {
	/**
	 * Syntax handed to every Parser built by createParser; a null value is what isDisposed reports
	 * as disposed.
	 */
	private ExpressionSyntax syntax;

	/**
	 * 创建一个公式解析服务
	 */
	public DefaultFormulaParser() {
		// With no syntax given, the parser library's default syntax is used.
		syntax = Parser.DEFAULT_SYNTAX;
	}

	/**
	 * 创建一个公式解析服务
	 * @param syntax 公式的句法定义
	 */
	public DefaultFormulaParser(ExpressionSyntax syntax) {
		this.syntax = syntax;
	}

	/**
	 * Returns 1.0 for exactly the five kinds that parseFormula and parseTemplate dispatch on, and
	 * 0.0 for any other kind.
	 */
	@Override
	public double match(int formulaKind) {
		// 基本的通用型公式，都在此解析
		switch (formulaKind) {
		case XData.FORMULA_KIND_NORMAL:		//一般表达式公式
		case XData.FORMULA_KIND_EVALUATE:		//计算公式
		case XData.FORMULA_KIND_CONDITION:		//条件表达式公式
		case XData.FORMULA_KIND_CALCULATE:		//运算公式
		case XData.FORMULA_KIND_CHECK:		//检查公式
			return 1.0;
		default:
			return 0.0;
		}
	}

	@Override
	public CompiledExpression parseFormula(int kind, String formula, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Called before the monitor is entered, so it runs even if the parse later fails.
		context.invalidStatus();
		CompiledExpression expression = null;
		// Paired with monitor.exit in the finally block, so the enter/exit pair stays balanced on
		// every path out of the method.
		monitor.enter(DefaultFormulaParser.class, this.getClass().getSimpleName(), "parseFormula");
		try{
			monitor.debug(0, "准备解析一般公式，FORMULA=\"" + formula + "\"，KIND=" + kind, this);
			// A new parser is built on each call, so the data finder it carries is bound to this
			// kind, source and context only.
			final Parser parser = this.createParser(kind, source, context, monitor);
			switch (kind) {
			case XData.FORMULA_KIND_NORMAL:		//一般表达式公式
			case XData.FORMULA_KIND_EVALUATE:		//计算公式
				expression = doParseEvaluate(parser, kind, formula, source, context, monitor);
				break;
			case XData.FORMULA_KIND_CONDITION:		//条件表达式公式
				expression = doParseCondition(parser, kind, formula, source, context, monitor);
				break;
			case XData.FORMULA_KIND_CALCULATE:		//运算公式
				{
					// max is 1, so doParseCalculate stops after the first compiled expression
					// instead of collecting every statement's results.
					IExpression[] exps = doParseCalculate(parser, kind, formula, source, context, monitor, 1);
					// An empty or null result leaves expression null. The cast holds because
					// processCalculateExpression and processCheckExpression both return
					// CompiledExpression arrays.
					expression = (exps != null && exps.length > 0 ? (CompiledExpression) exps[0] : null);
				}
				break;
			case XData.FORMULA_KIND_CHECK:		//检查公式
				{
					IExpression[] exps = doParseCheck(parser, kind, formula, source, context, monitor, 1);
					expression = (exps != null && exps.length > 0 ? (CompiledExpression) exps[0] : null);
				}
				break;
			default:
				// An unknown kind is reported but not thrown, so the method returns null.
				ProblemUtil.error(ProblemConstants.ERROR_FORMULA_UNRECOGNIZED_KIND, "公式类型[" + kind + "]无法识别。", source, 0, 0, this, context);
				break;
			}
			// Reached only when parsing succeeded; an ExpressionException skips this line.
			monitor.debug(0, "结束解析一般公式，FORMULA=\"" + formula + "\",BELONE=\"" + source.getBelone() + "\"", this);
		}catch(ExpressionException e){
			// The doParse methods throw before they assign, so on this path the method returns
			// null.
			ProblemUtil.error(ProblemConstants.ERROR_COMPILE_PARSE_FAILED, "编译公式\"" + formula + "\"失败：" + e.getMessage(), source, 0, 0, this, context);
			// The stack trace goes to the global monitor, not the passed monitor, and only when
			// XData.DEBUG is set.
			if(XData.DEBUG){
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			}
		}finally{
			monitor.exit(DefaultFormulaParser.class, this.getClass().getSimpleName(), "parseFormula");
		}
		return expression;
	}

	@Override
	public IExpression[] parseTemplate(int kind, String formula, IFormulaTemplate source, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Same flow as parseFormula, but every compiled expression is kept and the result is an
		// array.
		context.invalidStatus();
		IExpression[] expressions = null;
		monitor.enter(DefaultFormulaParser.class, this.getClass().getSimpleName(), "parseTemplate");
		try{
			monitor.debug(0, "准备解析模板公式，FORMULA=\"" + formula + "\",KIND=" + kind, this);
			final Parser parser = this.createParser(kind, source, context, monitor);
			switch (kind) {
			case XData.FORMULA_KIND_NORMAL:		//一般表达式公式
			case XData.FORMULA_KIND_EVALUATE:		//计算公式
				{
					// A single evaluate result is wrapped in a one-element array; a null result
					// leaves expressions null.
					CompiledExpression expression = doParseEvaluate(parser, kind, formula, source, context, monitor);
					if(expression != null){
						expressions = new IExpression[]{expression};
					}
				}
				break;
			case XData.FORMULA_KIND_CONDITION:		//条件表达式公式
				{
					CompiledExpression expression = doParseCondition(parser, kind, formula, source, context, monitor);
					if(expression != null){
						expressions = new IExpression[]{expression};
					}
				}
				break;
			case XData.FORMULA_KIND_CALCULATE:		//运算公式
				// max 0 means no limit, so every statement and every If-Then branch wrapper is
				// returned.
				expressions = doParseCalculate(parser, kind, formula, source, context, monitor, 0);
				break;
			case XData.FORMULA_KIND_CHECK:		//检查公式
				// Check formulas are likewise collected without a limit.
				expressions = this.doParseCheck(parser, kind, formula, source, context, monitor, 0);
				break;
			default:
				ProblemUtil.error(ProblemConstants.ERROR_FORMULA_UNRECOGNIZED_KIND, "公式类型[" + kind + "]无法识别。", source, 0, 0, this, context);
				break;
			}
			monitor.debug(0, "结束解析模板公式，FORMULA=\"" + formula + "\",BELONE=\"" + source.getBelone() + "\"", this);
		}catch(ExpressionException e){
			ProblemUtil.error(ProblemConstants.ERROR_COMPILE_PARSE_FAILED, "编译公式\"" + formula + "\"失败：" + e.getMessage(), source, 0, 0, this, context);
			if(XData.DEBUG){
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			}
		}finally{
			monitor.exit(DefaultFormulaParser.class, this.getClass().getSimpleName(), "parseTemplate");
		}
		return expressions;
	}

	/**
	 * 执行求值公式的解析
	 * @param parser 公式解析器
	 * @param kind 公式类型
	 * @param formula 公式内容
	 * @param source 公式来源
	 * @param context 编译上下文
	 * @param monitor 消息监控器
	 * @return 返回编译的公式
	 * @throws ExpressionException 表达式错误
	 */
	protected CompiledExpression doParseEvaluate(Parser parser, int kind, String formula, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor) throws ExpressionException {
		// Only the main node of the parsed expression is kept; the source's query block is
		// attached as its owner.
		Expression exp = parser.parseEvalExpression(formula);
		CompiledExpression expression = new CompiledEvaluateExpression(source, exp.getMainNode(), source.getBelone());
		// The subclass hook runs before the debug description is built, so the description
		// reflects any changes the hook makes.
		afterCompiled(expression, source, context, monitor);
		if(XData.DEBUG){
			monitor.debug(0, "解析的公式：" + expression.getDescription(context, monitor), this);
		}
		return expression;
	}

	/**
	 * 执行条件公式的解析
	 * @param parser  公式解析器
	 * @param kind 公式类型
	 * @param formula 公式内容
	 * @param source 公式来源
	 * @param context 编译上下文
	 * @param monitor 消息监控器
	 * @return 返回编译的公式
	 * @throws ExpressionException 表达式错误
	 */
	protected CompiledExpression doParseCondition(Parser parser, int kind, String formula, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor) throws ExpressionException {
		// Same steps as doParseEvaluate, but it uses the condition grammar and builds a
		// CompiledConditionExpression.
		Expression exp = parser.parseCondExpression(formula);
		CompiledExpression expression = new CompiledConditionExpression(source, exp.getMainNode(), source.getBelone());
		afterCompiled(expression, source, context, monitor);
		if(XData.DEBUG){
			monitor.debug(0, "解析的公式：" + expression.getDescription(context, monitor), this);
		}
		return expression;
	}

	/**
	 * 执行运算公式的解析
	 * @param parser  公式解析器
	 * @param kind 公式类型
	 * @param formula 公式内容
	 * @param source 公式来源
	 * @param context 编译上下文
	 * @param monitor 消息监控器
	 * @param max 要解析的最大公式数量，本参数用于描述一些公式可能会编译成多个表达式，
	 * 避免进行不必要的后续表达式解析。如果没有这方面的考虑，可以传入0，大于0的正整寻
	 * 代表最大的表达式个数。
	 * @return 返回编译的公式
	 * @throws ExpressionException 表达式错误
	 */
	protected IExpression[] doParseCalculate(Parser parser, int kind, String formula, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor, int max) throws ExpressionException {
		// Each element is an Expression holding one calculate statement, in formula order; the
		// loop below casts each one.
		List<?> exps = parser.parseCalcExpression(formula);
		// The capacity of twice the statement count is only a size hint; an If-Then statement can
		// yield any number of expressions.
		List<IExpression> expressions = new ArrayList<IExpression>(exps.size() * 2);	//每一个表达式变成2个表达式
		outer:
		for(int i = 0; i < exps.size(); i++){
			Expression exp = (Expression) exps.get(i);
			CompiledExpression[] ces = processCalculateExpression(i, exp, source, context, monitor);
			for(int j = 0; j < ces.length; j++){
				expressions.add(ces[j]);
				// The limit is checked after each add. For example, with max 1 and a first
				// statement that yields a then wrapper and an else wrapper, only the then wrapper
				// is returned, though both were already compiled.
				if(max != 0 && expressions.size() >= max){	//满足了最大的数量
					break outer;
				}
			}
		}
		// An empty statement list gives an empty array, not null.
		return expressions.toArray(new IExpression[expressions.size()]);
	}

	/**
	 * 执行检查公式的解析
	 * @param parser  公式解析器
	 * @param kind 公式类型
	 * @param formula 公式内容
	 * @param source 公式来源
	 * @param context 编译上下文
	 * @param monitor 消息监控器
	 * @param max 要解析的最大公式数量，本参数用于描述一些公式可能会编译成多个表达式，
	 * 避免进行不必要的后续表达式解析。如果没有这方面的考虑，可以传入0，大于0的正整寻
	 * 代表最大的表达式个数。
	 * @return 返回编译的公式
	 * @throws ExpressionException 表达式错误
	 */
	protected IExpression[] doParseCheck(Parser parser, int kind, String formula, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor, int max) throws ExpressionException {
		// Same loop as doParseCalculate, using the check grammar; processCheckExpression does the
		// per-statement work.
		List<?> exps = parser.parseCheckExpression(formula, null);
		List<IExpression> expressions = new ArrayList<IExpression>(exps.size() * 2);	//每一个表达式变成2个表达式
		outer:
		for(int i = 0; i < exps.size(); i++){
			Expression exp = (Expression) exps.get(i);
			IExpression[] ccs = processCheckExpression(i, exp, source, context, monitor);
			for(int j = 0; j < ccs.length; j++){
				expressions.add(ccs[j]);
				if(max != 0 && expressions.size() >= max){	//满足了最大的数量
					break outer;
				}
			}
		}
		return expressions.toArray(new IExpression[expressions.size()]);
	}

	/**
	 * 解析并创建运算公式。
	 * <p>由于一个公式对应多个目标数据项（扁平化数据项），因此编译的公式表达式数量可能
	 * 比定义的要多，在返回前，可执行必要的对公式内容加工，生成模拟表达式节点等。</p>
	 * @param templateIndex 表达式在模板中的栏位（第n行）
	 * @param exp 源公式的解析表达式
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 消息监控器
	 * @return 返回解析的表达式。
	 */
	protected CompiledExpression[] processCalculateExpression(int templateIndex, Expression exp, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor){
		// The optimized node is compiled. If optimization fails or changes nothing,
		// optimizedCalculateNode falls back to this main node.
		Node mainNode = exp.getMainNode();
		//优化公式，主要用于常量化解
		Node optimizedNode = optimizedCalculateNode(mainNode, source, context, monitor);
		// The template index becomes the block ID: index 2 gives "2", nested branches get "2Then"
		// or "2Else", and condition labels look like "[2If]".
		CompiledExpression[] cpExp = processCalculateNode(templateIndex, String.valueOf(templateIndex), optimizedNode,
				source, context, monitor);
		// afterCompiled runs on each returned element. For an If-Then statement these are the
		// IfThenExpression wrappers; the inner condition and branch expressions were already
		// passed to the hook inside processCalculateNode.
		for(int i = 0; i < cpExp.length; i++){
			afterCompiled(cpExp[i], source, context, monitor);
			if(XData.DEBUG){
				monitor.debug(0, "解析的公式：" + cpExp[i].getDescription(context, monitor), this);
			}
		}
		return cpExp;
	}

	/**
	 * 构建If-Then公式的依赖关系，默认一定可以成功。
	 * @param belone 所属的查询块
	 * @param ifthenExp If-Then公式
	 * @param ifExp If-Then公式的条件
	 * @param thenExp If-Then的目标数据
	 * @return 如果建立成功，返回<code>true</code>
	 */
	protected boolean buildIfThenRelying(IQueryBlock belone, IfThenExpression ifthenExp, CompiledConditionExpression ifExp, CompiledExpression thenExp){
		//IfThen公式和Then公式都依赖于If公式
		belone.addRelying(ifthenExp, ifExp);
		belone.addRelying(thenExp, ifExp);
		// The branch expression is asked for its assignment target through its adaptor; if the
		// result is not an IRelyingTarget, no dependency is moved.
		IAssignable target = thenExp.getAdaptor(IAssignable.class);
		if(target instanceof IRelyingTarget){
			//将If条件对赋值目标的依赖转移到If-Then公式上
			IRelying<? extends IRelyingSource, ? extends IRelyingTarget> relying = belone.removeRelying(ifExp, (IRelyingTarget)target);
			if(relying != null){
				//缺陷：不能直接转换Relying的泛型类型
				belone.addRelying(ifthenExp, (IRelyingTarget) relying.getTarget());
			}
		}
		// Returns true on every path; callers in this class ignore the result.
		return true;
	}

	/**
	 * 对已经优化的表达式进行处理，如果出现IF-THEN则生成对应的多个表达式
	 * @param templateIndex 模板中的栏位(表达式列)
	 * @param blockID 表达式中的区域ID：If/Then/Else
	 * @param optimizedNode 优化的公式根节点
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 编译的消息监控器
	 * @return 返回公式编译对应的IExpression的数组。IExpression数组的每一个可能为CompiledExpression，也
	 * 	可能为IfThenExpression。
	 * @see #buildIfThenRelying(IQueryBlock, IfThenExpression, CompiledConditionExpression, CompiledExpression)
	 */
	protected CompiledExpression[] processCalculateNode(int templateIndex, String blockID, Node optimizedNode, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		CompiledExpression cpExp = null;
		// Only an assignment operator at the root compiles to a calculate expression; any other
		// operator falls through to the warning branch.
		if(optimizedNode instanceof OperatorNode
				&& ((OperatorNode)optimizedNode).getOperator().isAssign()){	//优化后的赋值表达式
			//检查类型是否兼容
			Node assignTarget = ((OperatorNode) optimizedNode).getOperand1();
			Node assignSource = ((OperatorNode) optimizedNode).getOperand2();
			// Type compatibility is checked before the expression is built. A mismatch is
			// reported, and compilation still continues.
			checkAssignable(assignTarget, assignSource, source, context, monitor);
			CompiledCalculateExpression cce = createCalculateExpression(templateIndex, blockID, source, assignTarget, assignSource);
			//处理运算公式的目标数据
			accessCalculateTarget(blockID, assignTarget, cce, source, context, monitor);
			cpExp = cce;
		}else if(optimizedNode instanceof IfThenElseNode){
			IfThenElseNode iten = (IfThenElseNode) optimizedNode;
			Node ifNode = iten.getIfNode();
			Node thenNode = iten.getThenNode();
			Node elseNode = iten.getElseNode();
			List<CompiledExpression> ces = new ArrayList<CompiledExpression>();
			//首先创建If条件
			StringBuilder subfix = new StringBuilder().append('[');
			if(blockID != null){
				subfix.append(blockID);
			}
			subfix.append("If").append(']');
			CompiledConditionExpression ifExp = new CompiledConditionExpression(source, ifNode, subfix.toString(), source.getBelone());
			// The condition expression gets the hook with the original source, while branch
			// expressions get it with their segment.
			afterCompiled(ifExp, source, context, monitor);
			// A then branch that is absent, or is a static node whose token is null or
			// Token.Empty, produces no expressions at all.
			if(thenNode != null
					//空的常量分支不生成表达式
					&& !(thenNode instanceof StaticDataNode
						&& (thenNode.getToken() == null || thenNode.getToken().equals(Token.Empty)))){
				try{
					//托管条件
					context.enterCondition(ifExp);
					// Each branch gets its own segment wrapping the source; the branch's
					// expressions are stored on it once the loop ends.
					FormulaTemplateSegment sourceSegment = new FormulaTemplateSegment(source);
					// A nested If-Then-Else inside this branch returns its own wrappers, so the
					// results arrive already flattened.
					CompiledExpression[] thenExp = processCalculateNode(templateIndex, blockID != null ? (blockID + "Then") : "Then", thenNode, sourceSegment, context, monitor);
					//从IfThenCalculate拆分还原出原始的公式片段
					CompiledExpression[] segmentExps = new CompiledExpression[thenExp.length];
					for(int i = 0; i < thenExp.length; i++){
						// The condition is set before afterCompiled, so the hook sees the branch
						// as conditional.
						thenExp[i].setCondition(ifExp);	//合并数据，以及条件
						afterCompiled(thenExp[i], sourceSegment, context, monitor);
						//生成IfThen公式以及建立依赖
						IfThenExpression itExp = new IfThenExpression(ifExp, thenExp[i], sourceSegment, sourceSegment.getBelone());
						itExp.setElse(false);
						buildIfThenRelying(sourceSegment.getBelone(), itExp, ifExp, thenExp[i]);
						ces.add(itExp);
						segmentExps[i] = thenExp[i];
					}
					sourceSegment.setFormulaExpressions(segmentExps);
				}finally{
					context.exitCondition(ifExp);
				}
			}
			if(elseNode != null
					&& !(elseNode instanceof StaticDataNode
						&& (elseNode.getToken() == null || elseNode.getToken().equals(Token.Empty)))){
				// The else branch runs under the negation of the same condition, produced by
				// ifExp.not().
				IConditionExpression notIfExp = ifExp.not();
				try{
					//托管
					context.enterCondition(notIfExp);
					FormulaTemplateSegment sourceSegment = new FormulaTemplateSegment(source);
					CompiledExpression[] elseExp = processCalculateNode(templateIndex, blockID != null ? (blockID + "Else") : "Else", elseNode, sourceSegment, context, monitor);
					//从IfThenCalculate拆分还原出原始的公式片段
					CompiledExpression[] segmentExps = new CompiledExpression[elseExp.length];
					for(int i = 0; i < elseExp.length; i++){
						// Else expressions carry the negated condition, while their dependencies
						// below are built on the original ifExp.
						elseExp[i].setCondition(notIfExp);	//合并数据，以及条件
						afterCompiled(elseExp[i], sourceSegment, context, monitor);
						//生成IfElse公式以及建立依赖
						IfThenExpression ieExp = new IfThenExpression(notIfExp, elseExp[i], sourceSegment,  sourceSegment.getBelone());
						ieExp.setElse(true);
						//注意：使用的IfExp是实际的IfExp而非notIfExp，实际的then/else根据else标识来确定
						buildIfThenRelying(sourceSegment.getBelone(), ieExp, ifExp, elseExp[i]);
						ces.add(ieExp);
						segmentExps[i] = elseExp[i];
					}
					sourceSegment.setFormulaExpressions(segmentExps);
				}finally{
					context.exitCondition(notIfExp);
				}
			}
			// If both branches are empty, this is an empty array, and the statement contributes
			// nothing to doParseCalculate.
			return ces.toArray(new CompiledExpression[ces.size()]);
		}else{
			// A root that is neither an assignment nor an If-Then-Else is reported as a warning
			// and still wrapped as a plain CompiledExpression.
			ProblemUtil.warn(ProblemConstants.WARN_COMPILED_NON_CALCULATE, "运算公式\"" + source.getFormula() + "\"没有被正确编译成运算的表达式，极可能导致后续的计算错误。这可能是公式配置错误，也可能是程序缺陷。", source, 0, 0, this, context);
			cpExp = new CompiledExpression(source, optimizedNode, source.getBelone());
		}
		return new CompiledExpression[]{cpExp};
	}

	/**
	 * 优化成功执行的运算公式，主要用于运算公式的常量化解
	 * @param mainNode 公式的根节点
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 监控器
	 * @return 返回优化后的公式节点
	 */
	protected Node optimizedCalculateNode(Node mainNode, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor){
		// Stays null if optimize throws, which triggers the fallback to mainNode below.
		Node optimizedNode = null;
		try{
			//优化后的数据节点(赋值节点或IF-ELSE-THEN节点)
			optimizedNode = mainNode.optimize(createOptimizeContext(context, monitor));
		}catch(Exception e){
			if(XData.DEBUG){
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			}
			// A failed optimization is reported but not rethrown; compilation continues with the
			// unoptimized node.
			ProblemUtil.error(ProblemConstants.ERROR_OPTIMIZE_FORMULA_FAILED, "优化运算公式\"" + source.getFormula() + "\"失败：" + e.getMessage(), source, 0, 0, this, context);
		}
		// A null result, or the same node instance, counts as not optimized.
		if(optimizedNode != null && optimizedNode != mainNode){
			String nodeStr = null;
			try{
				// Rendering the node only feeds the debug message; a failure here does not affect
				// the returned node.
				nodeStr = optimizedNode.toString(FormulaUtil.TRANSLATOR);
				nodeStr = "运算公式已被优化为：\"" + nodeStr + "\"";
			}catch(Exception e){
				if(XData.DEBUG){
					XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
				}
				nodeStr = "运算公式已被优化，但无法表达：" + e.getMessage();
			}
			monitor.debug(0, nodeStr, this);
		}else{
			// Falls back to the original node, so the method never returns null when mainNode is
			// non-null.
			optimizedNode = mainNode;
			monitor.debug(0, "运算公式没有被优化", this);
		}
		return optimizedNode;
	}

	/**
	 * 检查赋值表达式的运算类型是否和存储目标类型兼容，不兼容时报告错误。
	 * @param assignTarget 存储目标节点
	 * @param assignSource 赋值节点
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 消息监控器
	 */
	protected void checkAssignable(Node assignTarget, Node assignSource, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor){
		// Both parse result types are narrowed to short and mapped through ExtensionDataType
		// before the data factory compares them.
		int targetType = ExtensionDataType.getDataType((short) assignTarget.getResultType());
		int sourceType = ExtensionDataType.getDataType((short) assignSource.getResultType());
		if(!context.getDataFactory().isAssignable(targetType, sourceType)){
			// The error span is taken from the start and stop positions of the assignment source's
			// token.
			ProblemUtil.error(ProblemConstants.ERROR_NOT_ASSIGNABLE_2, "运算的类型不匹配，无法赋值",
					source, assignSource.getToken().startPos, assignSource.getToken().stopPos, source, context);
		}
	}

	/**
	 * 访问运算公式的存储数据目标
	 * @param blockID 表达时在公式中区域ID，如：If/Then/Else等，如果给定置空，表示顶级区域
	 * @param assignTarget 运算存储的目标节点
	 * @param cce 运算公式表达式
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 编译监控器
	 */
	protected abstract void accessCalculateTarget(String blockID, Node assignTarget, ICompiledCalculateExpression<Node> cce, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor);

	/**
	 * 创建一个运算公式的表达式。
	 * @param templateIndex 源表达式在模板中的栏位（第n行）
	 * @param blockID 公式对应的区域ID（If/Then/Else）
	 * @param source 公式的来源
	 * @param assignTarget 运算节点存储的目标
	 * @param assignSource 赋值的节点
	 * @return 返回一个运算公式的表达式。
	 */
	protected CompiledCalculateExpression createCalculateExpression(int templateIndex, String blockID, IFormulaSource source, Node assignTarget, Node assignSource) {
		// Overridable factory; the created expression belongs to the source's query block.
		return new CompiledCalculateExpression(templateIndex, blockID, source, assignTarget, assignSource, source.getBelone());
	}

	/**
	 * 解析并创建检查公式，对于<code>Expression</code>为{@link CheckExpression}的检查公式表达式，视为
	 * 顶级公式的检查。
	 *
	 * @param templateIndex 源表达式在模板中的栏位（第n行）
	 * @param exp 源公式的解析表达式
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 消息监控器
	 * @return 返回解析的表达式。
	 */
	protected CompiledExpression[] processCheckExpression(int templateIndex, Expression exp, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor){
		CompiledExpression[] cpExp = null;
		// Only a CheckExpression goes through the recursive If-Then handling; other parse results
		// become one plain expression.
		if(exp instanceof CheckExpression){
			// The top level has no dependent, so leaf checks at this level record no dependency.
			cpExp = processCheckNode(templateIndex, String.valueOf(templateIndex), ((CheckExpression) exp).getMainNode(), null, source, context, monitor);
		}else{
			cpExp = new CompiledExpression[]{new CompiledExpression(source, exp.getMainNode(), source.getBelone())};
		}
		// As in processCalculateExpression, for If-Then checks this loop sees the wrappers, while
		// the inner expressions were hooked inside processCheckNode.
		for(int i = 0; i < cpExp.length; i++){
			afterCompiled(cpExp[i], source, context, monitor);
			if(XData.DEBUG){
				monitor.debug(0, "解析的公式：" + cpExp[i].getDescription(context, monitor), this);
			}
		}
		return cpExp;
	}

	/**
	 * 对检查公式进行处理，如果出现IF-THEN则生成对应的多个表达式
	 * @param templateIndex 模板中的栏位(表达式列)
	 * @param blockID 表达式中的区域ID：If/Then/Else
	 * @param checkNode 检查公式的根节点
	 * @param dependent 依赖的被检查单元
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 编译的消息监控器
	 * @return 返回公式编译对应的IExpression的数组。IExpression数组的每一个可能为CompiledExpression，也
	 * 	可能为IfThenExpression。
	 * @see #buildIfThenRelying(IQueryBlock, IfThenExpression, CompiledConditionExpression, CompiledExpression)
	 */
	protected CompiledExpression[] processCheckNode(int templateIndex, String blockID, Node checkNode, IRelyingTarget dependent, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor) {
		// Mirrors processCalculateNode, but every leaf becomes a check expression instead of an
		// assignment.
		if(checkNode instanceof IfThenElseNode){
			List<CompiledExpression> expList = new ArrayList<CompiledExpression>();
			IfThenElseNode iten = (IfThenElseNode) checkNode;
			Node ifNode = iten.getIfNode();
			Node thenNode = iten.getThenNode();
			Node elseNode = iten.getElseNode();
			//首先创建If条件
			StringBuilder subfix = new StringBuilder().append('[');
			if(blockID != null){
				subfix.append(blockID);
			}
			subfix.append("If").append(']');
			CompiledConditionExpression ifExp = new CompiledConditionExpression(source, ifNode, subfix.toString(), source.getBelone());
			afterCompiled(ifExp, source, context, monitor);
			if(thenNode != null
					//空的常量分支不生成表达式
					&& !(thenNode instanceof StaticDataNode
						&& (thenNode.getToken() == null || thenNode.getToken().equals(Token.Empty)))){
				try{
					//托管条件
					context.enterCondition(ifExp);
					FormulaTemplateSegment sourceSegment = new FormulaTemplateSegment(source);
					// ifExp is passed as the dependent, so each leaf check in this branch records
					// a dependency on the condition.
					CompiledExpression[] thenExp = processCheckNode(templateIndex, blockID != null ? (blockID + "Then") : "Then", thenNode, ifExp, sourceSegment, context, monitor);
					//从IfThenExpression拆分还原出原始的公式片段
					CompiledExpression[] segmentExps = new CompiledExpression[thenExp.length];
					for(int i = 0; i < thenExp.length; i++){
						// No setCondition call here, because leaves take their condition from the
						// context while the branch condition is pushed.
						afterCompiled(thenExp[i], sourceSegment, context, monitor);
						IfThenExpression itExp = new IfThenExpression(ifExp, thenExp[i], sourceSegment, sourceSegment.getBelone());
						itExp.setElse(false);
						buildIfThenRelying(sourceSegment.getBelone(), itExp, ifExp, thenExp[i]);
						expList.add(itExp);
						segmentExps[i] = thenExp[i];
					}
					sourceSegment.setFormulaExpressions(segmentExps);
				}finally{
					context.exitCondition(ifExp);
				}
			}
			if(elseNode != null
					&& !(elseNode instanceof StaticDataNode
						&& (elseNode.getToken() == null || elseNode.getToken().equals(Token.Empty)))){
				IConditionExpression notIfExp = ifExp.not();
				try{
					//托管，非IF条件
					context.enterCondition(notIfExp);
					FormulaTemplateSegment sourceSegment = new FormulaTemplateSegment(source);
					// The else branch also passes the original ifExp, not notIfExp, as its
					// dependent.
					CompiledExpression[] elseExp = processCheckNode(templateIndex, blockID != null ? (blockID + "Else") : "Else", elseNode, ifExp, sourceSegment, context, monitor);
					//从IfElseExpression拆分还原出原始的公式片段
					CompiledExpression[] segmentExps = new CompiledExpression[elseExp.length];
					for(int i = 0; i < elseExp.length; i++){
						afterCompiled(elseExp[i], sourceSegment, context, monitor);
						IfThenExpression ieExp = new IfThenExpression(notIfExp, elseExp[i], sourceSegment,  sourceSegment.getBelone());
						ieExp.setElse(true);
						//注意：使用的IfExp是实际的IfExp而非notIfExp，实际的then/else根据else标识来确定
						buildIfThenRelying(sourceSegment.getBelone(), ieExp, ifExp, elseExp[i]);
						expList.add(ieExp);
						segmentExps[i] = elseExp[i];
					}
					sourceSegment.setFormulaExpressions(segmentExps);
				}finally{
					context.exitCondition(notIfExp);
				}
			}
			return expList.toArray(new CompiledExpression[expList.size()]);
		}else if(checkNode instanceof OperatorNode){
			//运算符节点生成比较检查表达式
			CompiledExpression cce = new CompiledCompareExpression(templateIndex, blockID, source, (OperatorNode) checkNode, null, source.getBelone());
			// Captures every condition pushed by enclosing branches. At the top level this is
			// whatever the context currently holds.
			cce.setCondition(context.getCurrentConditions());
			// The dependency is recorded only when there is both a dependent and an owning query
			// block.
			if(dependent != null && source.getBelone() != null){
				source.getBelone().addRelying(cce, dependent);
			}
			return new CompiledExpression[]{cce};
		}else{
			// Nodes that are neither If-Then-Else nor operators become a generic
			// CompiledCheckExpression.
			CompiledExpression cce = new CompiledCheckExpression(templateIndex, blockID, source, checkNode, null, source.getBelone());
			cce.setCondition(context.getCurrentConditions());
			if(dependent != null && source.getBelone() != null){
				source.getBelone().addRelying(cce, dependent);
			}
			return new CompiledExpression[]{cce};
		}
	}

	/**
	 * 处理IFormulaNode的依赖对象：赋值目标向数据路由提供数据，其他节点向数据路由请求数据。
	 * @param fn 被路由的公式数据
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 */
	protected void routeFormulaNode(IFormulaNode fn, IFormulaSource source, ICompileContext<TContextData> context) {
		// An assignment target registers as a data provider in the query block's router; any other
		// node registers as a requester with its access kind.
		if(fn.isAssignTarget()){
			// An unconditional target provides at complete strength.
			int strong = IDataRouter.COMPLETE_STRONG;	//无条件时的优先级
			//如果存在if条件，则其优先级弱于任何无条件的目标变化
			if(fn instanceof IConditional
					&& ((IConditional) fn).getCondition() != null){
				// A target with a condition provides at the weaker conditional strength, so any
				// unconditional change to the same data outranks it.
				strong = IDataRouter.CONDITINAL_STRONG;
			}
			source.getBelone().getDataRouter().provide(fn.getDataID(), strong, fn);
		}else{
			source.getBelone().getDataRouter().request(fn.getDataID(), fn.getAccessKind(), fn);
		}
	}

	/**
	 * 处理编译后的表达式，由子类实现。
	 * @param expression 编译后的公式
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 监控器
	 */
	protected abstract void afterCompiled(CompiledExpression expression, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor);

	/**
	 * 创建一个公式解析器，并注册优先的动态数据查找器。
	 *
	 * @param kind 公式的类型
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 消息监控器
	 * @return 返回创建的公式解析器。
	 * @see Parser
	 */
	protected Parser createParser(int kind, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor){
		// A fresh parser built from the current syntax; automatic upper-casing and fault-tolerant
		// mode are both turned off.
		Parser parser = new Parser(this.syntax);
		parser.setAutoUpper(false);
		parser.setFaultTolerantMode(false);
		// The subclass data finder is registered with priority, so it is consulted when the parser
		// resolves references during parsing.
		parser.registerPriorityDataFinder(this.createDataFinder(kind, source, context, monitor));
		return parser;
	}

	/**
	 * 创建动态查找数据，使得编译之外的数据可以得到正确的引用。
	 * <p>注意：返回的数据必须可以保证处于当前解析环境唯一性</p>
	 * @param kind 公式的类型
	 * @param source 公式的来源
	 * @param context 编译的上下文
	 * @param monitor 消息监控器
	 * @return 由子类负责创建动态数据查找器。
	 */
	protected abstract DynamicDataFinder createDataFinder(int kind, IFormulaSource source, ICompileContext<TContextData> context, IMessageMonitor monitor);

	/**
	 * 创建优化器的上下文对象。默认构建一个<code>OptimizeDataContext</code>。
	 * @param context 编译的上下文
	 * @param monitor 消息监控器
	 * @return 返回一个DataContext对象，默认创建<code>OptimizeDataContext</code>
	 */
	protected DataContext createOptimizeContext(ICompileContext<TContextData> context, IMessageMonitor monitor){
		// Override to supply a different DataContext to Node.optimize.
		return new OptimizeDataContext<TContextData>(context, monitor);
	}

	/**
	 * 获取当前公式解析服务由的公式句法解析定义
	 * @return 返回当前公式解析服务由的公式句法解析定义。
	 */
	public ExpressionSyntax getSyntax() {
		// A null return means the service is disposed.
		return syntax;
	}

	/**
	 * 设置当前公式解析服务由的公式句法解析定义
	 * @param syntax 当前公式解析服务由的公式句法解析定义
	 */
	public void setSyntax(ExpressionSyntax syntax) {
		// Passing null here makes isDisposed return true, the same as calling dispose.
		this.syntax = syntax;
	}

	@Override
	public void dispose() {
		this.isDisposed();
		// Nulling the syntax is the only disposal step, and it is exactly what isDisposed checks.
		this.syntax = null;
	}

	@Override
	public boolean isDisposed() {
		// Disposed means only that the syntax is null, so an instance built with a null syntax
		// also counts as disposed.
		if(this.getSyntax() == null){
			return true;
		}
		return false;
	}
}
