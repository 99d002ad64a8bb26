package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.AbstractTypable;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.ReportedException;
import com.cyvonia.xlib.problem.ReportedProblem;

/**
 * 
 * @title: AbstractQueryField
 * @description: 基于查询网络的字段抽象实现类
 * 
 */
public abstract class AbstractQueryField extends AbstractTypable implements IQueryField {

    /**
     * Fields are read-only: isReadOnly() is true and every setValue overload throws.
     */
    public AbstractQueryField(String name, int type) {
        super(name, type);
    }

    public String getValueID() {
        return getName();
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    public int getPriority() {
        return 2;
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * Evaluates with a throwaway NullQueryMonitor. A null result, or a failed or invalid
     * conversion, raises ProblemException. A null value is accepted only when allowNull is true,
     * and every public getter passes false.
     */
    protected Object getValue(int type, String typeTitle, boolean allowNull) throws ProblemException {
        try {
            IDataValue value = getValue(new NullQueryMonitor());
            if (value == null)
                throw new ProblemException(ProblemUtil.createError(6, 32, "未能计算出字段的值。", value, this));
            else if (!value.isNull() || allowNull) {
                // 类型 7 表示任意类型，不做转换
                if (type == 7)
                    return value.getValue();
                else {
                    IDataValue value1 = value.convert(type);
                    if (value1 == null || !value1.isValid())
                        throw new ProblemException(
                                ProblemUtil.createError(6, 32, "无法将值[" + value.toString() + "]转换为" + typeTitle + "类型的 值。",
                                        value1, this));
                    else
                        return value1.getValue();
                }
            } else
                throw new ProblemException(
                        ProblemUtil.createError(6, 32, "无法将空值作为" + typeTitle + "类型的 值。", value, this));
        } catch (ReportedProblem e) {
            // ReportedProblem keeps its original problem. ReportedException is wrapped in a new
            // error built from its message, cause and sender.
            throw new ProblemException(e.getProblem(), e.getMessage(), e);
        } catch (ReportedException e) {
            throw new ProblemException(
                    ProblemUtil.createError(6, 31, e.getMessage(), e.getCause(), e.getSender()),
                    e.getMessage(), e.getCause());
        }
    }

    @Override
    public double getDouble() throws ProblemException {
        return (Double) getValue(196609, "浮点数", false);
    }

    @Override
    public int getInteger() throws ProblemException {
        // The converted Long is narrowed with intValue(), so values outside the int range wrap.
        return ((Long) getValue(196611, "整数", false)).intValue();
    }

    @Override
    public long getLong() throws ProblemException {
        return (Long) getValue(196611, "长整数", false);
    }

    @Override
    public Object getObject() throws ProblemException {
        return getValue(7, "任意", false);
    }

    @Override
    public String getString() throws ProblemException {
        return (String) getValue(65538, "字符串", false).toString();
    }

    @Override
    public boolean setValue(Object value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setValue(String value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setValue(int value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setValue(long value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean setValue(double value) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
        return null;
    }
}
