/*
 * Holds the definition of a root query: result columns, an optional condition expression, group-by
 * columns and order-by columns, each in its own list. The add overloads build concrete column
 * objects from expressions, formulas or field and data names and append them. The getters return
 * unmodifiable views built once over the same lists, so callers see later changes but cannot edit
 * through them. accept walks arguments, keys, group-bys, order-bys, columns, condition and
 * relyings in that order. The statement is its own root and has no parent. dispose nulls every
 * list, so it must be the last call.
 */
package com.cyvonia.xdata.query.define;

import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryBlockRoot;
import com.cyvonia.xdata.IQueryColumn;
import com.cyvonia.xdata.IQueryOrderColumn;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.expression.FormulaConditionExpression;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SimpleQueryStatement extends AbstractQueryBlock implements IQueryStatement {
    /**
     * Shared by every group-by column built by an addGroupBy overload that takes no name, so these
     * columns cannot be told apart by name.
     */
    public static String GROUP_BY_COLUMN_NAME = "groupby";
    public static String ORDER_BY_COLUMN_NAME = "orderby";
    /**
     * Formula kind used by the formula-based overloads that take no kind argument.
     */
    public static int DEFAULT_COLUMN_FORMULA_KIND = XData.FORMULA_KIND_VALUE;
    private String name;
    private String title;
    /**
     * Starts at -1, which getLastCompiled returns until setLastCompiled stores a caller-chosen
     * mark; nothing here interprets it.
     */
    private long compileMark;
    private List<IQueryColumn> columns;
    private IConditionExpression conditionExpression;
    private List<IQueryColumn> groupBys;
    private List<IQueryOrderColumn> orderBys;
    /**
     * These views wrap the live lists without copying, and each getter returns the same wrapper
     * every time.
     */
    private List<IQueryColumn> readOnlyColumns;
    private List<IQueryColumn> readOnlyGroupBys;
    private List<IQueryOrderColumn> readOnlyOrderBys;

    public SimpleQueryStatement(String name, String title, IPerformanceOptimizer pfer) {
        super(pfer);
        if (name == null) {
            throw new NullPointerException("查询语句的名称不能为null");
        }
        this.name = name;
        this.title = title;
        this.compileMark = -1L;
        this.columns = new ArrayList<IQueryColumn>();
        this.groupBys = new ArrayList<IQueryColumn>();
        this.orderBys = new ArrayList<IQueryOrderColumn>();
        this.readOnlyColumns = Collections.unmodifiableList(this.columns);
        this.readOnlyGroupBys = Collections.unmodifiableList(this.groupBys);
        this.readOnlyOrderBys = Collections.unmodifiableList(this.orderBys);
    }

    /**
     * Each list is cleared before its reference is dropped. The null checks let a second call get
     * past these steps.
     */
    public void dispose() {
        if (this.columns != null) {
            this.columns.clear();
        }
        if (this.groupBys != null) {
            this.groupBys.clear();
        }
        if (this.orderBys != null) {
            this.orderBys.clear();
        }
        this.columns = null;
        this.groupBys = null;
        this.orderBys = null;
        this.conditionExpression = null;
        this.readOnlyColumns = null;
        this.readOnlyGroupBys = null;
        this.readOnlyOrderBys = null;
        super.dispose();
    }

    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        // The class argument is fixed to SimpleQueryStatement while the label is the runtime
        // simple name, so subclasses report under this class with their own name.
        monitor.enter(SimpleQueryStatement.class, this.getClass().getSimpleName(), "accept");
        try {
            // Visitors see children in this exact sequence. For example, a visitor that collects
            // names meets group-bys before result columns, and meets the condition after all
            // columns.
            this.acceptArguments(visitor, data, monitor);
            this.acceptKeys(visitor, data, monitor);
            this.acceptGroupBys(visitor, data, monitor);
            this.acceptOrderBys(visitor, data, monitor);
            this.acceptColumns(visitor, data, monitor);
            this.acceptCondition(visitor, data, monitor);
            this.acceptRelyings(visitor, data, monitor);
        }
        finally {
            monitor.exit(SimpleQueryStatement.class, this.getClass().getSimpleName(), "accept");
        }
    }

    protected <TData> void acceptColumns(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        // interest lets a visitor skip a whole kind. When enterChild returns false, only that
        // column is skipped and exitChild is not called for it, so exit calls happen only for
        // entered children.
        if (!visitor.interest(XData.VISIT_KIND_COLUMN)) {
            return;
        }
        for (int i = 0; i < this.columns.size(); ++i) {
            IQueryColumn column = this.columns.get(i);
            if (!visitor.enterChild(XData.VISIT_KIND_COLUMN, column, this, data, monitor)) continue;
            column.accept(visitor, data, monitor);
            visitor.exitChild(XData.VISIT_KIND_COLUMN, column, this, data, monitor);
        }
    }

    protected <TData> void acceptGroupBys(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        if (!visitor.interest(XData.VISIT_KIND_GROUPBY)) {
            return;
        }
        for (int i = 0; i < this.groupBys.size(); ++i) {
            IQueryColumn column = this.groupBys.get(i);
            if (!visitor.enterChild(XData.VISIT_KIND_GROUPBY, column, this, data, monitor)) continue;
            column.accept(visitor, data, monitor);
            visitor.exitChild(XData.VISIT_KIND_GROUPBY, column, this, data, monitor);
        }
    }

    protected <TData> void acceptOrderBys(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        if (!visitor.interest(XData.VISIT_KIND_ORDERBY)) {
            return;
        }
        for (int i = 0; i < this.orderBys.size(); ++i) {
            // Order-by entries are visited through the IQueryColumn type, which the list's element
            // type extends.
            IQueryColumn column = this.orderBys.get(i);
            if (!visitor.enterChild(XData.VISIT_KIND_ORDERBY, column, this, data, monitor)) continue;
            column.accept(visitor, data, monitor);
            visitor.exitChild(XData.VISIT_KIND_ORDERBY, column, this, data, monitor);
        }
    }

    protected <TData> void acceptCondition(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
        // With no condition set, nothing is visited even if the visitor is interested in
        // conditions.
        if (this.conditionExpression == null) {
            return;
        }
        // Short-circuit evaluation means enterChild runs only for an interested visitor, and
        // exitChild runs only after a successful enter.
        if (visitor.interest(XData.VISIT_KIND_CONDITION_EXPRESSION) && visitor.enterChild(XData.VISIT_KIND_CONDITION_EXPRESSION, this.conditionExpression, this, data, monitor)) {
            this.conditionExpression.accept(visitor, data, monitor);
            visitor.exitChild(XData.VISIT_KIND_CONDITION_EXPRESSION, this.conditionExpression, this, data, monitor);
        }
    }

    @Override
    public void addColumn(IQueryColumn column) {
        if (column == null) {
            throw new NullPointerException("查询列不能为null");
        }
        // Duplicates are allowed. The same column can be added twice, and removeColumn then
        // removes one occurrence per call.
        this.columns.add(column);
    }

    @Override
    public IQueryColumn addColumn(String name, IExpression expression) {
        // Generated columns get a null title.
        NormalQueryColumn column = new NormalQueryColumn(name, null, expression);
        this.addColumn(column);
        return column;
    }

    @Override
    public IQueryColumn addColumn(String name, String formula) {
        return this.addColumn(name, formula, false);
    }

    public IQueryColumn addColumn(String name, String formula, boolean isTemplate) {
        return this.addColumn(name, formula, DEFAULT_COLUMN_FORMULA_KIND, isTemplate);
    }

    @Override
    public IQueryColumn addColumn(String name, String formula, int kind) {
        return this.addColumn(name, formula, kind, false);
    }

    @Override
    public IQueryColumn addColumn(String name, String formula, int kind, boolean isTemplate) {
        // isTemplate picks TemplateQueryColumn, whose value expression is the undefined expression
        // and whose formula is reached through adaptors, instead of a FormulaQueryColumn.
        IQueryColumn column = isTemplate ? new TemplateQueryColumn(name, null, kind, formula) : new FormulaQueryColumn(name, null, kind, formula);
        this.addColumn(column);
        return column;
    }

    @Override
    public IQueryColumn addColumn(String name, String fieldName, String dataName) {
        return this.addColumn(name, fieldName, dataName, null);
    }

    @Override
    public IQueryColumn addColumn(String name, String fieldName, String dataName, IDataValue[] keys) {
        // A null keys array picks the constructor without keys. Either way the column receives
        // this statement as its owner.
        DirectQueryColumn column = keys == null ? new DirectQueryColumn(this, name, null, fieldName, dataName)
                : new DirectQueryColumn(this, name, null, fieldName, dataName, keys);
        this.addColumn(column);
        return column;
    }

    @Override
    public boolean removeColumn(IQueryColumn column) {
        // List.remove drops the first element equal to the argument and returns false when there
        // is none.
        return this.columns.remove(column);
    }

    @Override
    public IQueryColumn getColumn(String name) {
        if (name == null) {
            throw new NullPointerException("无法获取查询列，名称不能为null");
        }
        // Linear scan in insertion order: the first column with an equal name wins, null is
        // returned when none matches, and a column with a null name never matches.
        for (int i = 0; i < this.columns.size(); ++i) {
            IQueryColumn col = this.columns.get(i);
            if (!name.equals(col.getName())) continue;
            return col;
        }
        return null;
    }

    @Override
    public IQueryColumn getColumn(int index) {
        // An out-of-range index throws IndexOutOfBoundsException from the list.
        return this.columns.get(index);
    }

    @Override
    public int getColumnCount() {
        return this.columns.size();
    }

    @Override
    public List<IQueryColumn> getColumns() {
        return this.readOnlyColumns;
    }

    @Override
    public void setCondition(String expression) {
        // Null clears the condition. Otherwise a new formula condition replaces any existing one,
        // unlike andCondition, which combines with it.
        if (expression == null) {
            this.conditionExpression = null;
        } else {
            this.conditionExpression = new FormulaConditionExpression(expression);
        }
    }

    @Override
    public void setConditionExpression(IConditionExpression expression) {
        this.conditionExpression = expression;
    }

    @Override
    public void andCondition(String expression) {
        if (expression == null) {
            throw new NullPointerException("与运算的表达式不能为null");
        }
        this.andCondition(new FormulaConditionExpression(expression));
    }

    @Override
    public void andCondition(IConditionExpression expression) {
        if (expression == null) {
            throw new NullPointerException("与运算的表达式不能为null");
        }
        // The first call simply stores the expression. Later calls chain, so andCondition("a")
        // then andCondition("b") yields a.and(b).
        if (this.conditionExpression == null) {
            this.conditionExpression = expression;
        } else {
            this.conditionExpression = this.conditionExpression.and(expression);
        }
    }

    @Override
    public void orCondition(String expression) {
        if (expression == null) {
            throw new NullPointerException("或运算的表达式不能为null");
        }
        this.orCondition(new FormulaConditionExpression(expression));
    }

    @Override
    public void orCondition(IConditionExpression expression) {
        if (expression == null) {
            throw new NullPointerException("或运算的表达式不能为null");
        }
        // "Or" needs an existing condition. On a fresh statement orCondition throws
        // IllegalStateException, while andCondition would just store its argument.
        if (this.conditionExpression == null) {
            throw new IllegalStateException("当前没有条件，无法进行“或”操作。请确保在执行orCondition之前执行了setCondition或andCondition。");
        }
        this.conditionExpression = this.conditionExpression.or(expression);
    }

    @Override
    public IConditionExpression getConditionExpression() {
        return this.conditionExpression;
    }

    @Override
    public void addGroupBy(IQueryColumn groupBy) {
        if (groupBy == null) {
            throw new NullPointerException("无法添加分组列，列对象不能为null");
        }
        this.groupBys.add(groupBy);
    }

    @Override
    public IQueryColumn addGroupBy(IExpression expression) {
        // Every generated group-by column is named GROUP_BY_COLUMN_NAME with a null title.
        NormalQueryColumn column = new NormalQueryColumn(GROUP_BY_COLUMN_NAME, null, expression);
        this.addGroupBy(column);
        return column;
    }

    @Override
    public IQueryColumn addGroupBy(String formula) {
        FormulaQueryColumn column = new FormulaQueryColumn(GROUP_BY_COLUMN_NAME, null, DEFAULT_COLUMN_FORMULA_KIND, formula);
        this.addGroupBy(column);
        return column;
    }

    @Override
    public IQueryColumn addGroupBy(String fieldName, String dataName) {
        DirectQueryColumn column = new DirectQueryColumn(this, GROUP_BY_COLUMN_NAME, null, fieldName, dataName);
        this.addGroupBy(column);
        return column;
    }

    @Override
    public boolean removeGroupBy(IQueryColumn groupBy) {
        return this.groupBys.remove(groupBy);
    }

    @Override
    public int getGroupByCount() {
        return this.groupBys.size();
    }

    @Override
    public List<IQueryColumn> getGroupBys() {
        return this.readOnlyGroupBys;
    }

    @Override
    public void addOrderBy(IQueryOrderColumn orderBy) {
        this.orderBys.add(orderBy);
    }

    @Override
    public IQueryOrderColumn addOrderBy(String formula, boolean asc) {
        FormulaQueryOrderColumn column = new FormulaQueryOrderColumn(ORDER_BY_COLUMN_NAME, DEFAULT_COLUMN_FORMULA_KIND, formula, asc);
        this.addOrderBy(column);
        return column;
    }

    @Override
    public IQueryOrderColumn addOrderBy(IExpression expression, boolean asc) {
        NormalQueryOrderColumn column = new NormalQueryOrderColumn(ORDER_BY_COLUMN_NAME, expression, asc);
        this.addOrderBy(column);
        return column;
    }

    @Override
    public IQueryOrderColumn addOrderBy(String fieldName, String dataName, boolean asc) {
        // Direction is applied through setAsc after construction, whereas the formula and
        // expression overloads pass it to the constructor.
        DirectQueryOrderColumn column = new DirectQueryOrderColumn(this, ORDER_BY_COLUMN_NAME, null, fieldName, dataName);
        column.setAsc(asc);
        this.addOrderBy(column);
        return column;
    }

    @Override
    public int getOrderByCount() {
        return this.orderBys.size();
    }

    @Override
    public List<IQueryOrderColumn> getOrderBys() {
        return this.readOnlyOrderBys;
    }

    @Override
    public boolean removeOrderBy(IQueryOrderColumn orderBy) {
        return this.orderBys.remove(orderBy);
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        return null;
    }

    @Override
    public IQueryBlock parent() {
        // A statement is a top-level block, so it has no parent and root() returns itself.
        return null;
    }

    @Override
    public long getLastCompiled() {
        return this.compileMark;
    }

    @Override
    public void setLastCompiled(long mark) {
        this.compileMark = mark;
    }

    @Override
    public String toString() {
        return new StringBuilder("STATEMENT:").append(this.getName()).toString();
    }

    @Override
    public IQueryBlockRoot root() {
        return this;
    }

    @Override
    public IQueryBlock findBlock(String name) {
        // Only the statement's own name matches, and nested blocks are not searched. A null name
        // yields null because equals(null) is false.
        if (this.getName().equals(name)) {
            return this;
        }
        return null;
    }
}
