// Stand-in for the outside formula engine com.cyvonia.expression: an exact decimal value (java.math.BigDecimal).
package com.cyvonia.expression.data;

import com.cyvonia.expression.DataType;
import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;

public class CurrencyData extends AbstractData {

	public static final CurrencyData NULL = new CurrencyData((BigDecimal) null, 0, null);

	/** @param extra always 0 at the call sites; not used */
	public CurrencyData(BigDecimal value, int extra, IComparator<Object> comparator) {
		super(DataType.CURRENCY, value, value == null, comparator);
	}

	public CurrencyData(double value, int extra, IComparator<Object> comparator) {
		this(BigDecimal.valueOf(value), extra, comparator);
	}
}
