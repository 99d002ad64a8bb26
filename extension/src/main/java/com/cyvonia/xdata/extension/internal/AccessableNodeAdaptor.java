/*
 * Adapts an accessible formula node into an expression-tree node, so that parsed specifications,
 * mutations and dimension queries are pushed onto the underlying node. The main path is
 * applySpecification. Through doApplySpecification it turns each specification into a period
 * offset, an access mark, a key value, a statistic condition or a leftover restriction. It then
 * applies the key values, the restrictions and the redirect flag to the node, in that order.
 * Dimension values are computed on demand, using the data context and monitor that the evaluation
 * context can adapt to. Problem exceptions from the node become parse errors or monitor reports.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.executors.StatItem;
import com.cyvonia.expression.nodes.DimensionRestrictNode;
import com.cyvonia.expression.nodes.MutationNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.parsing.LocalParser;
import com.cyvonia.expression.parsing.ParseException;
import com.cyvonia.expression.parsing.PeriodModifierParser;
import com.cyvonia.expression.translate.Translator;
import com.cyvonia.period.PeriodModifier;
import com.cyvonia.xdata.DataType;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.expression.AccessableFormulaNode;
import com.cyvonia.xdata.extension.ExtensionDataType;
import com.cyvonia.xdata.extension.XDataExtension;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.query.NullQueryMonitor;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IAdaptable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.ArrayList;
import java.util.List;

public class AccessableNodeAdaptor<TNode extends IAccessableFormulaNode> extends FormulaNodeAdaptor<IAccessableFormulaNode> implements IFormulaAdaptor {

	public AccessableNodeAdaptor(TNode formulaNode) {
		super(formulaNode);
	}

	@Override
	protected void build(StringBuffer buffer, Translator translator) throws ExpressionException {
		if (!translator.translate(buffer, this)) {
			String dataID = formulaNode.getDataID();
			if (dataID != null) {
				buffer.append(dataID);
			}else {
				StringBuilder sb = new StringBuilder();
				AccessableFormulaNode.buildDataID(sb, formulaNode.getKeyValues(), formulaNode);
				buffer.append(sb.toString());
			}
		}
	}

	@Override
	public AbstractData getDimensionValue(DataContext context, String dimensionName) throws ExpressionException {
		// The data context and the monitor come from the evaluation context only when it is
		// adaptable. The data context may stay null, while a missing monitor is replaced by a
		// NullQueryMonitor so that problems can still be reported.
		IDataContext<?> dataContext = null;
		IMessageMonitor monitor = null;
		if (context instanceof IAdaptable) {
			dataContext = ((IAdaptable)context).getAdaptor(IDataContext.class);
			monitor = ((IAdaptable)context).getAdaptor(IMessageMonitor.class);
		}
		if (monitor == null) {
			monitor = new NullQueryMonitor();
		}
		IDataValue result = null;
		try {
			result = formulaNode.computeKeyValue(dimensionName, dataContext, monitor);
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(), monitor);
		}
		return getFormulaData(result);
	}

	@Override
	public void applySpecification(NodeList specifications) throws ExpressionException {
		try {
			doApplySpecification(specifications);
		} catch (ProblemException e) {
			throw new ParseException("无法在公式节点上应用限定：" + e.getMessage(), e);
		}
	}

	protected void doApplySpecification(NodeList specifications) throws ExpressionException, ProblemException {
		List<IDataValue> keyValueList = new ArrayList<IDataValue>();
		// The period offset is added before the loop, so the front insertions made below leave it
		// at the end of the list.
		PeriodModifier periodModifier = PeriodModifierParser.parsePeriodModifier(specifications);
		if (periodModifier != null) {
			keyValueList.add(DefaultDataFactory.getDefault().getOffset(XDataExtension.KEY_NAME_PERIOD,
					XDataExtension.KEY_TYPE_PERIOD,
					periodModifier));
		}
		int lastAccessKind = -1;
		boolean redirect = false;
		// Walking from the end lets each handled entry be removed at index i without shifting the
		// entries still to be visited.
		for (int i = specifications.size() - 1; i >= 0; i--) {
			Node node = specifications.get(i);
			switch (node.getResultType()) {
			case 0:
			case 2:
				int accessMark = getAccessMark(node);
				if (accessMark != -1) {
					// Only one access mark is allowed per node. Because the loop runs backwards,
					// the earlier of two marks in the list is the one rejected.
					if (lastAccessKind != -1) {
						throw new ExpressionException(node.getToken(), "过多的数据标记，同时只能使用一个数据标记（NATIVE、统计）");
					}
					doApplyMarkSpecification(accessMark, node);
					specifications.remove(i);
					lastAccessKind = accessMark;
				} else {
					throwIllSpecification(node.getToken(), "限定条件无法识别。");
				}
				break;
			case 4:
				ArrayList<?> drns = new ArrayList<DimensionRestrictNode>();
				node.listDimensionRestrictNodes(drns);
				for (int j = 0; j < drns.size(); j++) {
					// Every referenced dimension must be a key of the node; otherwise the whole
					// specification fails.
					if (!formulaNode.isKnownKey(((DimensionRestrictNode)drns.get(j)).getDimension())) {
						throw new ExpressionException(node.getToken(), "不存在维度“" + ((DimensionRestrictNode)drns.get(j)).getDimension() + "”，过滤条件无效");
					}
				}
				// Only an equality on a single dimension can become a key value; anything else
				// becomes a statistic condition.
				if (drns.size() == 1 && node instanceof OperatorNode && ((OperatorNode)node).getOperator().isEqual()) {
					OperatorNode oprNode = (OperatorNode) node;
					redirect |= doApplyOperatorSpecification(oprNode, specifications, i, drns, keyValueList);
				}else {
					redirect |= doApplyStatConditionSpecification(node, specifications, i);
				}
				break;
			default:
				throwIllSpecification(node.getToken(), "限定条件无法识别。");
			}
		}
		formulaNode.applyKeyValues(keyValueList.toArray(new IDataValue[keyValueList.size()]));
		// Whatever the steps above did not consume is applied as restriction expressions, after
		// the key values.
		if (specifications.size() != 0) {
			formulaNode.applyRestrictions(buildRestrictions(specifications));
		}
		formulaNode.setRedirect(redirect);
	}

	protected void throwIllSpecification(Object token, String message) throws ExpressionException {
		throw new ExpressionException(token, message + "\n请确定其为下列内容之一：时期偏移、维度限定、统计方式、查询方式。");
	}

	/**
	 * Packs a statistic kind into the bits above ACCESS_KIND_STAT; for example, kind 3 gives
	 * ACCESS_KIND_STAT + 0x30000. Nodes that are not dimension restrictions, and unknown names,
	 * give -1.
	 */
	protected int getAccessMark(Node node) {
		if (!(node instanceof DimensionRestrictNode)) return -1;
		String str = ((DimensionRestrictNode) node).getDimension();
		int kind = StatItem.tryParseStatKind(str);
		if (kind >= 0) {
			return XData.ACCESS_KIND_STAT + (kind << 16);
		}
		if (IAccessableFormulaNode.ACCESS_KIND_ORDERLY.equalsIgnoreCase(str)) return XData.ACCESS_KIND_ORDERLY;
		if (IAccessableFormulaNode.ACCESS_KIND_NATIVE.equalsIgnoreCase(str)) return XData.ACCESS_KIND_NATIVE;
		return -1;
	}

	protected void doApplyMarkSpecification(int accessMark, Node node) throws ExpressionException, ProblemException {
		// Splits a packed mark: the low 16 bits give the access kind and, for statistics, the
		// upper bits give the statistic kind. This holds as long as the kind constants stay below
		// 0x10000.
		int accessKind = accessMark & 0xFFFF;
		switch (accessKind) {
		case XData.ACCESS_KIND_STAT:
			formulaNode.applyStatistic(accessMark >> 16);
			break;
		default:
			break;
		}
		formulaNode.applyAccessKind(accessKind);
	}

	protected boolean doApplyStatConditionSpecification(Node oprNode, NodeList specifications, int i)
			throws ExpressionException, ProblemException {
		// Redirect is never set here, so a statistic condition always returns false and never
		// marks the node as redirected.
		boolean redirect = false;
		SpecificationConditionExpression cce = new SpecificationConditionExpression(formulaNode, oprNode);
		formulaNode.applyStatisticCondition(cce);
		specifications.remove(i);
		return redirect;
	}

	protected boolean doApplyOperatorSpecification(OperatorNode oprNode, NodeList specifications, int i,
			ArrayList<?> drns, List<IDataValue> keyValueList)
			throws ExpressionException, ProblemException {
		boolean redirect = false;
		// The left operand must be the dimension node itself, compared by identity, and the right
		// side must carry no row value. Otherwise nothing is removed, and the specification later
		// becomes a restriction.
		if (oprNode.getOperator().isEqual() && oprNode.getOperand1() == drns.get(0) && !oprNode.getOperand2().hasRowValue()) {
			// 维度特化限定
			try {
				String name = ((DimensionRestrictNode)drns.get(0)).getDimension();
				IDataValue value = null;
				// A right side that refers to other data becomes a redirect value computed later,
				// using its own formula node when it has one. A constant side is evaluated now
				// with a null context. If that throws an ExpressionException, the exception is
				// caught and the entry stays in the list.
				if (oprNode.getOperand2().hasDynamicDataNode()) {
					Node valueNode = oprNode.getOperand2();
					IFormulaNode fn = valueNode.getAdaptor(IFormulaNode.class);

					IComputable comp = fn != null ? fn : new RedirectComputeUnit(name, valueNode);
					value = QueryUtil.createRedirectValue(name, comp, DefaultDataFactory.getDefault());
					redirect = true;
				} else {
					AbstractData dimData = oprNode.getOperand2().computeResult(null);
					value = DefaultDataFactory.getDefault().getValue(name, ExtensionDataType.getDataType((short) dimData.dataType), dimData.getAsObject(), dimData.comparator);
				}
				// Inserting at the front restores source order despite the backward loop. For
				// [a=1, b=2], b is added first and a is then put ahead of it.
				keyValueList.add(0, value);
				specifications.remove(i);
			} catch (ExpressionException e) {
			}
		}
		return redirect;
	}

	protected IExpression[] buildRestrictions(NodeList specifications) {
		// Each leftover node is wrapped with the node's source and its getBelone() value, and
		// shares the node's order number.
		IExpression[] exps = new IExpression[specifications.size()];
		for (int i = 0; i < specifications.size(); ++i) {
			Node node = specifications.get(i);
			SpecificationExpression c = new SpecificationExpression(formulaNode.getSource(), node, formulaNode.getBelone());
			c.setOrderNumber(formulaNode.getOrderNumber());
			exps[i] = c;
		}
		return exps;
	}

	@Override
	public void applyMutation(MutationNode mutation) throws ExpressionException {
		try {
			formulaNode.applyMutation(mutation.getMutation());
		} catch (ProblemException e) {
			throw new ParseException("无法在公式节点上应用变异：" + e.getMessage(), e);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public int getDimensionType(String dimensionName) {
		return DataType.simpleCode(formulaNode.getKeyType(dimensionName));
	}

	@Override
	public LocalParser getSubstituteParser() {
		return new FormulaNodeDimensionParser(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		// Only an exact request for IAccessableFormulaNode returns the wrapped node; every other
		// type goes to the base adaptor.
		if (IAccessableFormulaNode.class.equals(clazz)) {
			return (TAdaptor) formulaNode;
		}
		return super.getAdaptor(clazz);
	}
}
