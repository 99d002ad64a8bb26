/*
 * Handles a check whose root is a binary operator, keeping the operator and both operands apart.
 * Each operand gets a data ID. On compute, both sides are evaluated, each side is stored as an
 * intermediate result under its ID, and then the operator is applied. These stored values let
 * getLeftValue and getRightValue read each side back later by lookup. A static literal operand has
 * no ID and is converted straight from its node. Expression errors during compute are reported and
 * yield DataValue.NULL instead of propagating.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.base.DataContext;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.VoidData;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.nodes.OperatorNode;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.expression.operators.Operator;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DataValue;
import com.cyvonia.xdata.extension.ICompiledCompareExpression;
import com.cyvonia.xdata.extension.formula.IFormulaAdaptor;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.XSeriesMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.utils.ExceptionUtils;

import java.util.List;

public class CompiledCompareExpression extends CompiledCheckExpression implements ICompiledCompareExpression<Node> {

	public static final String POSITION_LEFT = "LEFT";
	public static final String POSITION_RIGHT = "RIGHT";
	private Operator operator;
	private Node leftOperand;
	private Node rightOperand;
	private String leftDataID;
	private String rightDataID;

	/**
	 * The operator and operands come from the OperatorNode, and both data IDs are derived once
	 * here; the data items are handled by the superclass.
	 */
	CompiledCompareExpression(int templateIndex, String blockId, IFormulaSource source, OperatorNode mainNode, List<Node> dataItems, IQueryBlock belone) {
		super(templateIndex, blockId, source, mainNode, dataItems, belone);
		this.operator = mainNode.getOperator();
		this.leftOperand = mainNode.getOperand1();
		this.rightOperand = mainNode.getOperand2();
		this.leftDataID = this.getOperandID(this.leftOperand, source, POSITION_LEFT, blockId);
		this.rightDataID = this.getOperandID(this.rightOperand, source, POSITION_RIGHT, blockId);
	}

	/**
	 * The ID is chosen in this order: a formula-node adaptor's own data ID; null for a static
	 * literal; otherwise the operand's text within the formula. If that still gives null, a
	 * fallback such as {x>y}[LEFT,B1] is built from the whole formula, the side and the block ID;
	 * a null block ID prints as null.
	 */
	protected String getOperandID(Node operand, IFormulaSource source, String position, String blockId) {
		IFormulaNode fn = operand.getAdaptor(IFormulaNode.class);
		String dataId = null;
		if (fn != null) {
			dataId = fn.getDataID();
		} else if (operand instanceof StaticDataNode) {
			return null;
		} else {
			dataId = FormulaUtil.getNodeExpression(operand, source.getFormula());
		}
		if (dataId == null) {
			dataId = new StringBuilder().append('{').append(source.getFormula()).append('}').append('[').append(position).append(',').append(blockId).append(']').toString();
		}
		return dataId;
	}

	@Override
	public <TContextData> IDataValue realCompute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException {
		try {
			DataContext dc = this.createDataContext(context, monitor);
			// Stored IDs pass through getRealID for this context before use; both operands share
			// one DataContext, and the left side is evaluated first.
			AbstractData leftData = this.computeOperandData(this.leftOperand, this.getRealID(this.leftDataID, context), dc, context, monitor);
			AbstractData rightData = this.computeOperandData(this.rightOperand, this.getRealID(this.rightDataID, context), dc, context, monitor);
			// The data manager comes from the root OperatorNode, which the constructor required as
			// its main node.
			AbstractData data = this.operator.getResult(leftData, rightData, ((OperatorNode) this.getAstRoot()).getDataManager());
			return FormulaUtil.getFormulaValue(data, this.getResultID(), context.getDataFactory(), monitor);
		} catch (ExpressionException e) {
			// The full stack trace is printed only in debug mode, while the problem itself is
			// reported every time.
			if (XData.DEBUG) {
				XSeriesMessageMonitor.getMonitor().message(ExceptionUtils.getStackTrace(e, null), this);
			}
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, e.getMessage(), this.getSource(), e, this, monitor);
			return DataValue.NULL;
		}
	}

	/**
	 * Returns the raw operand value either way; storing it is a side effect. A formula-adaptor
	 * node is stored only when its own data ID differs from the requested ID.
	 */
	protected <TContextData> AbstractData computeOperandData(Node node, String id, DataContext dc, IDataContext<TContextData> context, IMessageMonitor monitor) throws ExpressionException {
		AbstractData data = node.computeResult(dc);
		if (node instanceof IFormulaAdaptor) {
			IFormulaNode fn = ((IFormulaAdaptor) node).getFormulaNode();
			if (!fn.getDataID().equals(id)) {
				IDataValue value = FormulaUtil.getFormulaValue(data, id, context.getDataFactory(), monitor);
				monitor.debug(0, "计算得中间值：" + value.toString(), this);
				QueryUtil.addResultValue(value, context, monitor);
			}
		} else {
			IDataValue value;
			// VOID becomes an undefined value: the generic UNDEFINED when the ID is null or empty,
			// otherwise the factory's undefined value for that ID.
			if (data != VoidData.VOID) {
				value = FormulaUtil.getFormulaValue(data, id, context.getDataFactory(), monitor);
			} else if (id == null || id.length() == 0) {
				value = IDataValue.UNDEFINED;
			} else {
				value = context.getDataFactory().getUndefined(id);
			}
			monitor.debug(0, "计算得中间值：" + value.toString(), this);
			// Nothing is stored for a null ID, which is the static-literal case from getOperandID.
			if (id != null) {
				QueryUtil.addResultValue(value, context, monitor);
			}
		}
		return data;
	}

	@Override
	public String getOperator() {
		return this.operator.getSign();
	}

	@Override
	public <TContextData> IDataValue getLeftValue(IDataContext<TContextData> context, IMessageMonitor monitor) {
		return this.getOperandValue(this.leftDataID, this.leftOperand, context, monitor);
	}

	@Override
	public <TContextData> IDataValue getRightValue(IDataContext<TContextData> context, IMessageMonitor monitor) {
		return this.getOperandValue(this.rightDataID, this.rightOperand, context, monitor);
	}

	/**
	 * A null real ID leads to a cast to StaticDataNode, matching getOperandID returning null for
	 * literals. Every other operand is looked up among the results stored by computeOperandData.
	 */
	protected <TContextData> IDataValue getOperandValue(String dataId, Node operand, IDataContext<TContextData> context, IMessageMonitor monitor) {
		String id = this.getRealID(dataId, context);
		if (id == null) {
			try {
				AbstractData data = ((StaticDataNode) operand).getStaticData();
				return FormulaUtil.getFormulaValue(data, id, context.getDataFactory(), monitor);
			} catch (DataTypeError e) {
				ProblemUtil.report(e, e.getMessage(), this, monitor);
				return DataValue.NULL;
			}
		}
		return QueryUtil.getResultValue(id, id, context, monitor);
	}

	@Override
	public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
		if (ICompiledCompareExpression.class.equals(clazz)) {
			return clazz.cast(this);
		}
		return super.getAdaptor(clazz);
	}

}
