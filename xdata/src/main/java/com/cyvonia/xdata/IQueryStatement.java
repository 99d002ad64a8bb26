/*
 * Defines a full query as the root block of its own tree, with output columns, a condition,
 * group-by columns and order-by columns. A column can be supplied as a ready object, as an
 * expression, as formula text with an optional int kind and template flag, or as a field name with
 * a data name and optional key values. The condition can be set, or extended with and or or, from
 * either text or an IConditionExpression, and it is read back only as an expression.
 */
package com.cyvonia.xdata;

import com.cyvonia.xlib.IContainerVisiable;
import com.cyvonia.xlib.INamable;

import java.util.List;

public interface IQueryStatement extends IQueryBlock, IQueryBlockRoot, ICompileBlock, IRelyingManager, IContainerVisiable, INamable{

	String getTitle();
	
	void setTitle(final String title);

	void addColumn(IQueryColumn column);
	IQueryColumn addColumn(String name, IExpression expression);
	/**
	 * Overloads split on argument types. addColumn(n, f, 1) takes the formula kind form, while
	 * addColumn(n, f, null) takes the field name and data name form, because null cannot be an
	 * int.
	 */
	IQueryColumn addColumn(String name, String formula);
	IQueryColumn addColumn(String name, String formula, final int kind);
	IQueryColumn addColumn(String name, String formula, final int kind, final boolean isTemplate);
	IQueryColumn addColumn(final String name, final String fieldName, String dataName);
	IQueryColumn addColumn(final String name, final String fieldName, String dataName, IDataValue[] keys);
	boolean removeColumn(IQueryColumn column);
	IQueryColumn getColumn(String name);
	IQueryColumn getColumn(int index);
	int getColumnCount();
	List<IQueryColumn> getColumns();

	void setCondition(final String value);
	void setConditionExpression(final IConditionExpression value);
	/**
	 * A bare null literal is ambiguous between the String and IConditionExpression overloads here
	 * and in orCondition, so it needs a cast.
	 */
	void andCondition(final String value);
	void andCondition(final IConditionExpression value);
	void orCondition(final String value);
	void orCondition(final IConditionExpression value);
	IConditionExpression getConditionExpression();

	void addGroupBy(IQueryColumn column);
	/**
	 * Unlike addColumn, a single String here is an expression, and two Strings are a field name
	 * and a data name.
	 */
	IQueryColumn addGroupBy(final String expression);
	IQueryColumn addGroupBy(final String fieldName, final String dataName);
	IQueryColumn addGroupBy(final IExpression expression);
	boolean removeGroupBy(IQueryColumn column);
	int getGroupByCount();
	List<IQueryColumn> getGroupBys();

	void addOrderBy(IQueryOrderColumn column);
	IQueryOrderColumn addOrderBy(final IExpression expression, final boolean ascendingFlag);
	IQueryOrderColumn addOrderBy(final String formula, final boolean ascendingFlag);
	IQueryOrderColumn addOrderBy(final String fieldName, final String dataName, final boolean ascendingFlag);
	boolean removeOrderBy(IQueryOrderColumn column);
	int getOrderByCount();
	List<IQueryOrderColumn> getOrderBys();

	void dispose();

	boolean isDisposed();

}
