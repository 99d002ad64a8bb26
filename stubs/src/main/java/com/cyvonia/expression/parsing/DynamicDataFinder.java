// Stand-in for the outside formula engine com.cyvonia.expression: resolves the references of a formula to data nodes.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.lists.IntList;

public interface DynamicDataFinder {

	/** The node of Group.Item (groupName null for a bare name), or null for an unknown name. */
	DynamicDataNode findItem(String groupName, String itemName) throws ExpressionException;

	/** The node of a cell at 1-based coordinates, or null. */
	DynamicDataNode findItem(String groupName, int rowCoord, int colCoord) throws ExpressionException;

	/** All rows (index 0) and all columns (index 1) of a group, each sorted. */
	IntList[] findAllColRows(String groupName) throws ExpressionException;

	/** The rows that have a cell in the column. */
	IntList findMatchRows(String groupName, int colCoord) throws ExpressionException;

	/** The columns that have a cell in the row. */
	IntList findMatchCols(String groupName, int rowCoord) throws ExpressionException;
}
