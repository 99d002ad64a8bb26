package com.cyvonia.xdata.example;

import com.cyvonia.xdata.Formaters;
import com.cyvonia.xdata.IAccessInfo;
import com.cyvonia.xdata.IAdvancedStatement;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryAccessBuilder;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryRegion;
import com.cyvonia.xdata.expression.AbstractFormulaNode;
import com.cyvonia.xdata.expression.AbstractUpdateLeaf;
import com.cyvonia.xdata.expression.ReferenceFormulaNode;
import com.cyvonia.xdata.extension.formula.StructuredFormulaNodeProvider;
import com.cyvonia.xdata.util.QueryUtil;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.Map;

/**
 * Gives formulas their field references as FieldNodes, which can be read and assigned. Coordinates
 * are not offered.
 */
public class MemoryNodeProvider extends StructuredFormulaNodeProvider<Object> {

	@Override
	protected AbstractFormulaNode createDirectFormulaNode(IDataField dataField, Map<String, Integer> keyTypes,
			IFormulaSource formula, ICompileContext<Object> context) {
		return new FieldNode(dataField, keyTypes, formula, context.getCurrentBlock());
	}

	/** A reference to the primary table of a floating region of the statement is placed in that region. */
	@Override
	protected AbstractFormulaNode redirectDBFieldNode(AbstractFormulaNode dfn, IFormulaSource formula,
			ICompileContext<Object> context, IMessageMonitor monitor) {
		if (context.getCurrentBlock() instanceof IAdvancedStatement) {
			for (IQueryRegion region : ((IAdvancedStatement) context.getCurrentBlock()).getRegions()) {
				if (region.getPrimaryTable().equals(((FieldNode) dfn).getData().parent())) {
					dfn.setBelone(region);
				}
			}
		}
		return dfn;
	}

	@Override
	public IFormulaNode findNodeByCoordinates(String name, int[] indexs, IFormulaSource source,
			ICompileContext<Object> context, IMessageMonitor monitor) {
		return null;
	}

	@Override
	public int[][] getCoordinateByCoordinates(String align, int[] indexs, ICompileContext<Object> context,
			IMessageMonitor monitor) {
		return null;
	}

	/** A reference to a field of a memory table. */
	public static class FieldNode extends ReferenceFormulaNode<IDataField> {

		public FieldNode(IDataField field, Map<String, Integer> keyTypes, IFormulaSource source, IQueryBlock belone) {
			super(field, keyTypes, null, source, belone);
		}

		@Override
		protected IFormulaNode createRealNode() {
			return this;
		}

		@Override
		public int getResultType() {
			return getData().getType();
		}

		@Override
		public int hashCode() {
			return getData().hashCode();
		}

		/** Table, field and key values (a period offset among them): a shifted reference gets a task of its own. */
		@Override
		public void buildExpression(StringBuilder buffer, IDataValue[] keyValues) {
			Formaters.formatProperty(buffer, getData().getName(), getData().parent().getName(), keyValues);
		}

		@Override
		protected String buildTitle() {
			return getData().parent().getTitle() + "的" + getData().getTitle();
		}

		@Override
		protected <TContextData> void acceptAsValue(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder,
				IQueryContext<TContextData> context, IMessageMonitor monitor) {
			// A result that another reference already reads needs no task of its own.
			if (!accessInfo.isSatisfied()) {
				builder.addFieldAccess(accessInfo.getRealID(), getData(), accessInfo.getKeyValues(), this, context, monitor);
			}
		}

		@Override
		protected <TContextData> void acceptAsStat(IAccessInfo accessInfo, IQueryAccessBuilder<TContextData> builder,
				IQueryContext<TContextData> context, IMessageMonitor monitor) {
			builder.addStatAccess(accessInfo.getRealID(), getStatisticKind(), getData(), getStatisticCondition(),
					accessInfo.getKeyValues(), this, context, monitor);
		}

		/** Writes an assigned value into the rows that hold the current key values of the block. */
		@Override
		protected <TContextData> IQueryLeaf createUpdateLeaf(String updateID, IAccessInfo accessInfo,
				IQueryContext<TContextData> context, IMessageMonitor monitor) {
			return new AbstractUpdateLeaf<IDataField>(this, updateID, accessInfo) {
				@Override
				public <TData> boolean updateData(IDataValue value, IQueryContext<TData> context, IMessageMonitor monitor) {
					MemoryTable table = (MemoryTable) getData().parent();
					IDataValue[] keyValues = QueryUtil.getCurrentKeyValues(getBelone(), false, context, monitor);
					for (Object[] row : table.getRows()) {
						if (table.matches(row, keyValues, context.getDataFactory())) {
							table.write(row, getData(), value);
						}
					}
					return true;
				}
			};
		}
	}
}
