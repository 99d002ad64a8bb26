// Stand-in for the outside formula engine com.cyvonia.expression: a value, with its engine type code.
package com.cyvonia.expression.data;

import com.cyvonia.xlib.IComparator;

import java.math.BigDecimal;
import java.util.Date;

public abstract class AbstractData {

	public final int dataType;
	public final boolean isNull;
	/** Handed along with the value; the engine does not use it. */
	public final IComparator<Object> comparator;
	private final Object value;

	protected AbstractData(int dataType, Object value, boolean isNull, IComparator<Object> comparator) {
		this.dataType = dataType;
		this.value = value;
		this.isNull = isNull;
		this.comparator = comparator;
	}

	/** The Java value: Boolean, Long, Double, BigDecimal, String, Date or any object; null for a null. */
	public Object getAsObject() throws DataTypeError {
		return value;
	}

	public String getAsString() throws DataTypeError {
		return value == null ? null : value.toString();
	}

	public boolean getAsBool() throws DataTypeError {
		return value != null && as(Boolean.class);
	}

	public double getAsFloat() throws DataTypeError {
		return value == null ? 0 : as(Number.class).doubleValue();
	}

	public int getAsInt() throws DataTypeError {
		return value == null ? 0 : as(Number.class).intValue();
	}

	public Date getAsDateObj() throws DataTypeError {
		return value == null ? null : as(Date.class);
	}

	private <T> T as(Class<T> type) throws DataTypeError {
		if (type.isInstance(value)) {
			return type.cast(value);
		}
		throw new DataTypeError(null, "\"" + value + "\" is no " + type.getSimpleName());
	}

	public static AbstractData valueOf(Object value) {
		if (value == null) {
			return VoidData.VOID;
		} else if (value instanceof Boolean) {
			return new BoolData((Boolean) value, false);
		} else if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
			return new IntData(((Number) value).longValue(), false, 0, null);
		} else if (value instanceof BigDecimal) {
			return new CurrencyData((BigDecimal) value, 0, null);
		} else if (value instanceof Number) {
			return new FloatData(((Number) value).doubleValue(), false, 0d, null);
		} else if (value instanceof String) {
			return new StringData((String) value, 0d, null);
		} else if (value instanceof Date) {
			return new DateTimeData((Date) value, null);
		}
		return new ObjectData(value, 0, null);
	}
}
