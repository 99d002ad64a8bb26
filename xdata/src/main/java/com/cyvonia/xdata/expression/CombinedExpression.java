/*
 * Combines child conditions under a single AND or OR and evaluates them with short-circuiting.
 * Children are appended through add, or through and/or when the call matches this node's own kind.
 * In that case the same node is returned, so a chain like a.and(b).and(c) builds one flat list.
 * compute walks the children in order and stops at the first one that decides the result. The node
 * is static or constant only when every child is, and dispose releases the children and marks the
 * node as disposed.
 */
package com.cyvonia.xdata.expression;

import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

import java.util.ArrayList;
import java.util.List;

/**
 * And,Or组合条件表达式。
 */
public class CombinedExpression extends AbstractConditionExpression
{
    /**
     * Child conditions in insertion order, which matters both for evaluation and for equals;
     * dispose sets the list to null.
     */
    private List<IConditionExpression>  exps;
    private boolean                     _isAnd;
    
    /**
     * 构造器。
     * 
     * @param isAnd 指定是否AND组合，否则OR组合。
     */
    public CombinedExpression(boolean isAnd)
    {
        this._isAnd = isAnd;
        exps = new ArrayList<IConditionExpression>(4);
    }

    @Override
    public IConditionExpression and(IConditionExpression exp)
    {
        // A matching kind extends this list in place and returns this node; a mismatched kind is
        // handed to the superclass.
        if (isAnd())
        {
            add(exp);
            return this;
        }
        return super.and(exp);
    }

    @Override
    public boolean isStatic()
    {
        // An empty list counts as static, and isConstant treats it the same way.
        for (int index=0; index<exps.size(); index++)
        {
            if(! exps.get(index).isStatic()) return false;
        }
        return true;
    }

    @Override
    public boolean isConstant()
    {
        for (int index=0; index<exps.size(); index++)
        {
            if(!exps.get(index).isConstant())return false;
        }
        return true;
    }

    @Override
    public IConditionExpression or(IConditionExpression exp)
    {
        if (! isAnd())
        {
            add(exp);
            return this;
        }
        return super.or(exp);
    }

    /**
     * 添加子条件表达式。
     * 
     * @param cexp 子条件表达式实现。
     */
    public void add(IConditionExpression cexp)
    {
        exps.add(cexp);
    }

    /**
     * 获取指定索引位置的子条件表达式实现。
     * 
     * @param index 指定元素索引。
     * @return IConditionExpression 条件表达式实现。
     */
    public IConditionExpression get(int index)
    {
        return exps.get(index);
    }

    /**
     * 返回是否AND组合。
     * 
     * @return boolean 返回true表示AND组合；否则OR组合。
     */
    public boolean isAnd()
    {
        return _isAnd;
    }

    /**
     * 返回子条件个数。
     * 
     * @return int 个数。
     */
    public int getCount()
    {
        return exps.size();
    }

    @Override
    public <TData> void accept(IContainerVisitor<TData> visitor, TData data,
            IMessageMonitor monitor)
    {
        // Children are visited only if the visitor asks for condition expressions; exitChild is
        // called only for children whose enterChild returned true.
        if(visitor.interest(XData.VISIT_KIND_CONDITION_EXPRESSION))
        {
            IConditionExpression child;
            for (int index=0; index<exps.size(); index++)
            {
                child = exps.get(index);
                if(visitor.enterChild(XData.VISIT_KIND_CONDITION_EXPRESSION, child, this, data, monitor))
                {
                    child.accept(visitor, data, monitor);
                    visitor.exitChild(XData.VISIT_KIND_CONDITION_EXPRESSION, child, this, data, monitor);
                }
            }
        }
    }

    @Override
    public <TContextData>
            IDataValue
            compute(
                    IDataContext<TContextData> context, 
                    IMessageMonitor monitor)
                throws ProblemException
    {
        boolean result = isAnd(); // AND初始为true；OR为false。
        // 意味着AND必须所有为true，才是true；而OR只要有一个为true，就是true。
        for (int index=0; index<exps.size(); index++)
        {
            // Example: AND over true, false, true starts at true, flips to false at the second
            // child, and the third child is never computed. With no children, AND yields true and
            // OR yields false.
            if (result != exps.get(index).computeCondition(context, monitor)) // 如果本条件计不同于结果，就要反结果。
            {
                result = !result;
                break; // 而一旦出现了，因为AND只需要有一个不同于true的条件，就可以反结果；OR只要有一个不同于false的条件就可以反结果。
            }
        }
        // The boolean result is built through the context's data factory, so compute needs a
        // non-null context even when there are no children.
        return context.getDataFactory().getValue(null, XData.DATA_TYPE_BOOLEAN, result);
    }

    @Override
    public boolean equals(IComputable obj)
    {
        if (this == obj) return true;
        if (obj instanceof CombinedExpression)
        {
            CombinedExpression itsexp = (CombinedExpression)obj;
            if (itsexp.isAnd() != this.isAnd()) return false; // 必须是相同的组合。
            if (exps.size() != itsexp.exps.size()) return false; // 必须有相同的个数。
            // The comparison is pairwise by index, so a AND b is not equal to b AND a.
            for (int index=exps.size()-1; index >= 0; index--) // 必须有相同的表达式，且顺序相同。
            {
                if (! exps.get(index).equals(itsexp.exps.get(index))) return false;
            }
            return true;
        }
        return false;
    }

    public boolean isDisposed()
    {
        if (exps == null) return true;
        return false;
    }

    @Override
    public void dispose()
    {
        if (exps != null)
        {
            // Children are disposed from last to first before the list is dropped, after which
            // isDisposed reports true.
            for (int index=exps.size()-1; index >= 0; index--)
                exps.get(index).dispose();
            exps.clear();
            exps = null;
        }
    }
}
