// Stand-in for the outside formula engine com.cyvonia.expression: the operators, one instance each.
package com.cyvonia.expression.operators;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.data.AbstractData;
import com.cyvonia.expression.data.BoolData;
import com.cyvonia.expression.data.CurrencyData;
import com.cyvonia.expression.data.DataTypeError;
import com.cyvonia.expression.data.FloatData;
import com.cyvonia.expression.data.IntData;
import com.cyvonia.expression.data.StringData;
import com.cyvonia.expression.data.VoidData;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A null operand counts as NULL: arithmetic on NULL gives NULL ("+" with a string joins, NULL as ""),
 * NULL = NULL is TRUE, NULL &lt; x is FALSE, and AND, OR, NOT take NULL as FALSE.
 */
public enum Operator {

	ASSIGN("=", "赋值为"), EQ("=", "等于"), NE("<>", "不等于"), LT("<", "小于"), LE("<=", "小于等于"), GT(">", "大于"),
	GE(">=", "大于等于"), ADD("+", "加"), SUB("-", "减"), MUL("*", "乘"), DIV("/", "除"), AND("AND", "并且"), OR("OR", "或者"),
	/** Prefix NOT; takes only the right value. */
	NOT("NOT", "非"),
	/** Prefix minus; takes only the right value. */
	NEG("-", "负");

	private static final IntData ZERO = new IntData(0, false, 0, null);

	private final String sign;
	private final String signTitle;

	Operator(String sign, String signTitle) {
		this.sign = sign;
		this.signTitle = signTitle;
	}

	public String getSign() {
		return sign;
	}

	public String getSignTitle() {
		return signTitle;
	}

	public boolean isEqual() {
		return this == EQ;
	}

	public boolean isAssign() {
		return this == ASSIGN;
	}

	/** The static result type for operands of these types; an assignment has the type of its source. */
	public int getResultType(int type1, int type2) {
		switch (this) {
		case ASSIGN:
			return type2;
		case NEG:
			return SUB.getResultType(DataType.INTEGER, type2);
		case ADD:
		case SUB:
		case MUL:
		case DIV:
			if (this == ADD && (type1 == DataType.STRING || type2 == DataType.STRING)) {
				return DataType.STRING;
			} else if (!isNumber(type1) || !isNumber(type2)) {
				return DataType.AUTO;
			} else if (type1 == DataType.CURRENCY || type2 == DataType.CURRENCY) {
				return DataType.CURRENCY;
			}
			return type1 == DataType.FLOAT || type2 == DataType.FLOAT || this == DIV ? DataType.FLOAT : DataType.INTEGER;
		default:
			return DataType.BOOLEAN;
		}
	}

	/** Applies the operator to values already computed; an assignment gives its source value. */
	public AbstractData getResult(AbstractData left, AbstractData right, Object dataManager) throws ExpressionException {
		AbstractData l = left != null ? left : VoidData.VOID;
		AbstractData r = right != null ? right : VoidData.VOID;
		switch (this) {
		case ASSIGN:
			return r;
		case AND:
			return bool(l.getAsBool() && r.getAsBool());
		case OR:
			return bool(l.getAsBool() || r.getAsBool());
		case NOT:
			return bool(!r.getAsBool());
		case NEG:
			return SUB.getResult(ZERO, r, dataManager);
		case EQ:
		case NE:
			return bool((this == EQ) == (l.isNull || r.isNull ? l.isNull && r.isNull : compare(l, r) == 0));
		case LT:
		case LE:
		case GT:
		case GE:
			if (l.isNull || r.isNull) {
				return bool(false);
			}
			int c = compare(l, r);
			return bool(this == LT ? c < 0 : this == LE ? c <= 0 : this == GT ? c > 0 : c >= 0);
		default:
			return arithmetic(l, r);
		}
	}

	private AbstractData arithmetic(AbstractData l, AbstractData r) throws ExpressionException {
		int type = getResultType(l.dataType, r.dataType);
		if (type == DataType.STRING) {
			return new StringData((l.isNull ? "" : l.getAsString()) + (r.isNull ? "" : r.getAsString()), 0d, null);
		} else if (l.isNull || r.isNull) {
			return DataType.getNullValue(type);
		} else if (type == DataType.AUTO) {
			throw new DataTypeError(null, "Can't compute " + l.getAsString() + " " + sign + " " + r.getAsString());
		}
		Number a = (Number) l.getAsObject();
		Number b = (Number) r.getAsObject();
		if (this == DIV && b.doubleValue() == 0) {
			throw new ExpressionException(null, "Division by zero");
		}
		if (type == DataType.INTEGER) {
			long x = a.longValue(), y = b.longValue();
			return new IntData(this == ADD ? x + y : this == SUB ? x - y : x * y, false, 0, null);
		} else if (type == DataType.CURRENCY) {
			BigDecimal x = decimal(a), y = decimal(b);
			return new CurrencyData(this == ADD ? x.add(y) : this == SUB ? x.subtract(y) : this == MUL ? x.multiply(y)
					: x.divide(y, MathContext.DECIMAL128), 0, null);
		}
		double x = a.doubleValue(), y = b.doubleValue();
		return new FloatData(this == ADD ? x + y : this == SUB ? x - y : this == MUL ? x * y : x / y, false, 0d, null);
	}

	/** Compares two numbers, or two values of one comparable Java type. */
	@SuppressWarnings("unchecked")
	private static int compare(AbstractData l, AbstractData r) throws DataTypeError {
		Object x = l.getAsObject();
		Object y = r.getAsObject();
		if (x instanceof Number && y instanceof Number) {
			return decimal((Number) x).compareTo(decimal((Number) y));
		} else if (x instanceof Comparable && x.getClass() == y.getClass()) {
			return ((Comparable<Object>) x).compareTo(y);
		}
		throw new DataTypeError(null, "Can't compare " + x + " with " + y);
	}

	private static BigDecimal decimal(Number n) {
		return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	private static boolean isNumber(int type) {
		return type == DataType.INTEGER || type == DataType.FLOAT || type == DataType.CURRENCY;
	}

	private static BoolData bool(boolean value) {
		return new BoolData(value, false);
	}
}
