/*
 * Extends the dynamic data dimension parser for an owner node so that accept takes every token,
 * whatever the current text or previous node.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.nodes.DynamicDataNode;
import com.cyvonia.expression.nodes.Node;
import com.cyvonia.expression.parsing.DynamicDataDimensionParser;
import com.cyvonia.expression.token.TokenList;

/**
 * 动态数据节点维度解析器
 *
 */
public class FormulaNodeDimensionParser
		extends DynamicDataDimensionParser {
	/**
	 * 构造函数
	 * @param ownerNode 所属节点
	 */
	public FormulaNodeDimensionParser(DynamicDataNode ownerNode) {
		super(ownerNode);
	}

	protected boolean accept(TokenList parsingToken,
			String current, Node previousNode) {
		return true;
	}

}
