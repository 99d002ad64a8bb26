/*
 * Turns a fixed engine result into a read-only provider value: the constructor stores the data and
 * factory, and each getValue call converts it through FormulaUtil under the provider's value id. A
 * DataTypeError raised during conversion is reported to the monitor as a formula execute error
 * instead of being thrown.
 */
package com.cyvonia.xdata.extension.internal;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.xdata.AbstractDataProvider;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.extension.internal.util.FormulaUtil;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * Supplies one already computed engine value under a fixed id, converting it on every getValue
 * call.
 */
public class FormulaDataProvider extends AbstractDataProvider implements IDataProvider {

    private final AbstractData data;
    private final IDataFactory factory;

    public FormulaDataProvider(AbstractData data, String id, IDataFactory factory) {
        super(id);
        this.data = data;
        this.factory = factory;
        // The wrapped data is final, so the provider is flagged read-only.
        this.setFlag(IDataProvider.FLAG_READONLY, true);
    }

    public IDataValue getValue(IMessageMonitor monitor) throws ProblemException {
        try {
            return FormulaUtil.getFormulaValue(data, getValueID(), factory, monitor);
        } catch (DataTypeError e) {
            ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_FORMULA_EXECUTE_ERROR, e.getMessage(), getValueID(), e, this, monitor);
            // Here the caller receives null, not DataValue.NULL.
            return null;
        }
    }

}
