/*
 * Gives query fields a read-only value with typed getters, each evaluating the field through
 * getValue(IQueryMonitor) and converting the result to the requested data type. Every public
 * getter goes through the protected getValue(type, title, allowNull), which rejects null or
 * unconvertible values. Problems raised during evaluation are rethrown as ProblemException, so
 * callers handle one checked exception type. Writes are refused, and no adaptor is offered.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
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

    /**
     * The value ID is just the field name, so two fields with the same name share an ID.
     */
    public String getValueID() {
        return getName();
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    public int getPriority() {
        return XData.DATA_PRIORITY_FIELD;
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
            // No caller monitor is passed in here, so this evaluation is not tied to any outer
            // task's progress or problem reporting.
            IDataValue value = getValue(new NullQueryMonitor());
            if (value == null)
                throw new ProblemException(ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, ProblemConstants.ERROR_NULL_VALUE_RESULT, "未能计算出字段的值。", value, this));
            else if (!value.isNull() || allowNull) {
                // DATA_TYPE_OBJECT 表示任意类型，不做转换
                if (type == XData.DATA_TYPE_OBJECT)
                    return value.getValue();
                else {
                    // Conversion goes through the data value itself. For example, getLong passes
                    // DATA_TYPE_INTEGER, and the converted value is then cast to Long.
                    IDataValue converted = value.convert(type);
                    // A conversion result that is null or not valid raises error kind 32 with the
                    // original value's text in the message.
                    if (converted == null || !converted.isValid())
                        throw new ProblemException(
                                ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, 32, "无法将值[" + value.toString() + "]转换为" + typeTitle + "类型的 值。",
                                        converted, this));
                    else
                        return converted.getValue();
                }
            } else
                throw new ProblemException(
                        ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, ProblemConstants.ERROR_NULL_VALUE_RESULT, "无法将空值作为" + typeTitle + "类型的 值。", value, this));
        } catch (ReportedProblem e) {
            // ReportedProblem keeps its original problem. ReportedException is wrapped in a new
            // error built from its message, cause and sender.
            throw new ProblemException(e.getProblem(), e.getMessage(), e);
        } catch (ReportedException e) {
            // The rebuilt error uses ERROR_GET_FIELD_VALUE_FAILED and takes the exception's sender
            // as its source, keeping the message and cause.
            throw new ProblemException(
                    ProblemUtil.createError(XData.PROBLEM_KIND_RESULT, ProblemConstants.ERROR_GET_FIELD_VALUE_FAILED, e.getMessage(), e.getCause(), e.getSender()),
                    e.getMessage(), e.getCause());
        }
    }

    @Override
    public double getDouble() throws ProblemException {
        return (Double) getValue(XData.DATA_TYPE_FLOAT, "浮点数", false);
    }

    @Override
    public int getInteger() throws ProblemException {
        // The converted Long is narrowed with intValue(), so values outside the int range wrap.
        return ((Long) getValue(XData.DATA_TYPE_INTEGER, "整数", false)).intValue();
    }

    @Override
    public long getLong() throws ProblemException {
        // getLong and getInteger both convert via DATA_TYPE_INTEGER, and only the type title shown
        // in error messages differs.
        return (Long) getValue(XData.DATA_TYPE_INTEGER, "长整数", false);
    }

    @Override
    public Object getObject() throws ProblemException {
        // DATA_TYPE_OBJECT skips conversion, so this returns the raw value unchanged.
        return getValue(XData.DATA_TYPE_OBJECT, "任意", false);
    }

    @Override
    public String getString() throws ProblemException {
        // Because allowNull is false, a null data value is rejected before toString is reached.
        return getValue(XData.DATA_TYPE_STRING, "字符串", false).toString();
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
        // Returns null for every requested class, so callers get no adaptor from a query field.
        return null;
    }
}
