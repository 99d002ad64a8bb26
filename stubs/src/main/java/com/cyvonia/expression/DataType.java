// Stand-in for the outside formula engine com.cyvonia.expression: the engine's value type codes.
package com.cyvonia.expression;

import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DateData;
import com.cyvonia.expression.data.DateTimeData;
import com.cyvonia.expression.data.ErrorData;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.ObjectData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;

import java.util.Date;

public final class DataType {

	public static final int VOID = 0;
	public static final int FLOAT = 1;
	public static final int STRING = 2;
	public static final int INTEGER = 3;
	public static final int BOOLEAN = 4;
	public static final int DATE = 5;
	public static final int DATETIME = 6;
	public static final int OBJECT = 7;
	public static final int GUID = 11;
	public static final int CURRENCY = 14;
	public static final int ERROR = 15;
	/** A static type that is not known before evaluation. */
	public static final int AUTO = 16;

	private DataType() {
	}

	/** A null value of the given type; VOID for a type without a value class. */
	public static AbstractData getNullValue(int type) {
		return switch (type) {
		case FLOAT -> new FloatData(0, true, 0d, null);
		case STRING -> new StringData(null, 0d, null);
		case INTEGER -> new IntData(0, true, 0, null);
		case BOOLEAN -> new BoolData(false, true);
		case DATE -> DateData.NULL;
		case DATETIME -> new DateTimeData((Date) null, null);
		case OBJECT, GUID -> new ObjectData(null, 0, null);
		case CURRENCY -> CurrencyData.NULL;
		case ERROR -> ErrorData.ERROR;
		default -> VoidData.VOID;
		};
	}
}
