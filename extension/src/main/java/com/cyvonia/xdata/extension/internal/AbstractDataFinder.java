/*
 * Resolves formula references to computation units and wraps each one as an expression-tree node.
 * Subclasses supply the actual lookup through three abstract hooks: lookup by name, lookup by
 * coordinates, and listing the coordinate combinations that exist. Both findItem overloads pass
 * their lookup result through createDataNode, which picks the adaptor type from the node's
 * interface. The row and column queries all call getCoordinateByCoordinates and fold the returned
 * tuples into sorted IntLists. The source, compile context and monitor live in mutable fields that
 * subclasses and getFormulaNodeProvider read directly, so a setter call affects every later
 * lookup.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.parsing.DynamicDataFinder;
import com.cyvonia.lists.IntList;
import com.cyvonia.xdata.IAccessableFormulaNode;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IFormulaNode;
import com.cyvonia.xdata.IFormulaNodeProvider;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataFinder<TContextData> implements DynamicDataFinder{

	public AbstractDataFinder(IFormulaSource formulaSource, ICompileContext<TContextData> compileContext, IMessageMonitor monitor) {
		this.formulaSource = formulaSource;
		this.compileContext = compileContext;
		this.monitor = monitor;
	}

	protected IFormulaSource formulaSource;
	protected ICompileContext<TContextData> compileContext;
	protected IMessageMonitor monitor;

	/**
	 * 查找指定名称的计算单元
	 */
	abstract protected IFormulaNode findNodeByName(String groupName, String itemName);
	/**
	 * 查找指定坐标的计算单元
	 * @param groupName 组名（数据提供器名）
	 * @param coordinates 坐标，行、列、页坐标的组合坐标数组，长度为2\3\4
	 */
	abstract protected IFormulaNode findNodeByCoordinates(String groupName, int[] coordinates);
	/**
	 * 查找某公式组中至少存在一个的行、列、页坐标的组合
	 * @param groupName 组名（数据提供器名）
	 */
	abstract protected int[][] getCoordinateByCoordinates(String groupName,int[] cooridnates);

	@Override
	public DynamicDataNode findItem(String groupName, String itemName) throws ExpressionException {
		IFormulaNode formulaNode = findNodeByName(groupName, itemName);
		return createDataNode(formulaNode);
	}

	@Override
	public DynamicDataNode findItem(String groupName, int rowCoord, int colCoord) throws ExpressionException {
		// This overload always passes a two-element array, row first and then column, so
		// subclasses never receive a page coordinate from it.
		IFormulaNode formulaNode = findNodeByCoordinates(groupName, new int[] {rowCoord, colCoord});
		return createDataNode(formulaNode);
	}

	/**
	 * A null lookup result stays null instead of becoming an adaptor; accessible nodes get the
	 * adaptor that can apply specifications and mutations, and all other nodes get the plain one.
	 */
	protected DynamicDataNode createDataNode(IFormulaNode formulaNode){
		if (formulaNode == null) {
			return null;
		}
		if (formulaNode instanceof IAccessableFormulaNode) {
			return new AccessableNodeAdaptor<IAccessableFormulaNode>((IAccessableFormulaNode) formulaNode);
		} else {
			return new FormulaNodeAdaptor(formulaNode);
		}
	}

	/**
	 * Problems are reported as warnings and the method still returns. A missing provider triggers
	 * both warnings, because isInstance(null) is false. The generic cast is unchecked, so a
	 * provider of the wrong type is returned unchanged and only fails where the caller uses it.
	 */
	protected <TNodeProvider> TNodeProvider getFormulaNodeProvider(Class<TNodeProvider> clazz) {
		IFormulaNodeProvider<TContextData> nodeProvider = compileContext.getFormulaNodeProvider();
		if (nodeProvider == null) {
			ProblemUtil.warn(XData.PROBLEM_KIND_COMPILE, ProblemConstants.WARN_NON_FORMULA_NODE_PROVIDER, "公式动态节点的提供器丢失。", compileContext, this, monitor);
		}
		if (!clazz.isInstance(nodeProvider)) {
			ProblemUtil.warn(XData.PROBLEM_KIND_COMPILE, ProblemConstants.WARN_UNEXPECTED_FORMULA_NODE_PROVIDER, "公式动态节点的提供器不符合当前逻辑需要。", compileContext, this, monitor);
		}
		return (TNodeProvider) nodeProvider;
	}

	@Override
	public IntList[] findAllColRows(String groupName) throws ExpressionException {
		// Builds one sorted list per coordinate position across all returned tuples and grows the
		// list array to the length of the longest tuple. For example, tuples {3,1} and {2,5} give
		// [2,3] for rows and [1,5] for columns. A null result gives an empty array.
		int[][] coorsArray = getCoordinateByCoordinates(groupName,new int[2]);
		List<IntList> ranges = new ArrayList<IntList>();
		if(coorsArray != null){
			for(int y=0; y<coorsArray.length; y++){
				int[] xcs = coorsArray[y];
				for(int x=0; x<xcs.length; x++){
					if(x >= ranges.size())
						ranges.add(new IntList());
					IntList range = ranges.get(x);
					range.sortAdd(xcs[x]);
				}
			}
		}
		return ranges.toArray(new IntList[ranges.size()]);
	}

	@Override
	public IntList findMatchRows(String groupName, int colCoord) throws ExpressionException {
		// Passes 0 as the row and collects the first element of each returned tuple; a null result
		// yields an empty list.
		int[][] coorsArray = getCoordinateByCoordinates(groupName, new int[] {0, colCoord});
		IntList range = new IntList();
		if(coorsArray != null){
			for(int y=0; y<coorsArray.length; y++){
				int[] xcs = coorsArray[y];
				range.sortAdd(xcs[0]);
			}
			return range;
		}
		return range;
	}

	@Override
	public IntList findMatchCols(String groupName, int rowCoord) throws ExpressionException {
		// Mirrors findMatchRows with 0 as the column and collects the second element of each
		// tuple, so every returned tuple needs at least two entries.
		int[][] coorsArray = getCoordinateByCoordinates(groupName, new int[] {rowCoord, 0});
		IntList range = new IntList();
		if(coorsArray != null){
			for(int y=0; y<coorsArray.length; y++){
				int[] xcs = coorsArray[y];
				range.sortAdd(xcs[1]);
			}
			return range;
		}
		return range;
	}

	public IFormulaSource getFormulaSource() {
		return formulaSource;
	}

	public void setFormulaSource(IFormulaSource formulaSource) {
		this.formulaSource = formulaSource;
	}

	public ICompileContext<TContextData> getCompileContext() {
		return compileContext;
	}

	public void setCompileContext(ICompileContext<TContextData> compileContext) {
		this.compileContext = compileContext;
	}

	public IMessageMonitor getMonitor() {
		return monitor;
	}

	public void setMonitor(IMessageMonitor monitor) {
		this.monitor = monitor;
	}

}
