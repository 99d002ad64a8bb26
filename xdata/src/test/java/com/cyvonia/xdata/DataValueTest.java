/*
 * Checks the default data factory's values by building them from plain Java objects, converting
 * between types, comparing and printing them. It also covers the null and undefined special
 * values.
 */
package com.cyvonia.xdata;

import static org.junit.jupiter.api.Assertions.*;

import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xdata.expression.UndefinedExpression;
import java.math.BigDecimal;
import org.junit.jupiter.api.Test;

class DataValueTest {

	/**
	 * The shared default factory; every test reads from it and none registers or changes state in
	 * it.
	 */
	private final IDataFactory factory = DefaultDataFactory.getDefault();

	@Test
	void createsValuesOfTheirTypeAndNullAndUndefined() {
		// An int given for an integer type comes back widened to Long, and an int for a float type
		// comes back as Double.
		assertEquals(Long.valueOf(3), factory.getValue("n", XData.DATA_TYPE_INTEGER, 3).getValue());
		assertEquals(Double.valueOf(2), factory.getValue("f", XData.DATA_TYPE_FLOAT, 2).getValue());
		assertEquals(new BigDecimal("1.5"), factory.getValue("c", XData.DATA_TYPE_CURRENCY, "1.5").getValue());
		// Booleans from numbers: 0 gives false, and any other number, even a fraction such as 2.5,
		// gives true.
		assertEquals(Boolean.FALSE, factory.getValue("b", XData.DATA_TYPE_BOOLEAN, 0).getValue());
		assertEquals(Boolean.TRUE, factory.getValue("b", XData.DATA_TYPE_BOOLEAN, 2.5d).getValue());
		// A null Java object gives a null value, and a null value is never valid.
		IDataValue nullValue = factory.getValue("x", XData.DATA_TYPE_STRING, null);
		assertTrue(nullValue.isNull());
		assertFalse(nullValue.isValid());
		assertTrue(factory.getUndefined("u").isUndefined());
		assertEquals(XData.DATA_TYPE_INTEGER, new UndefinedExpression("u", XData.DATA_TYPE_INTEGER).getResultType());
	}

	@Test
	void convertsBetweenTypes() {
		IDataValue text = factory.getValue("t", XData.DATA_TYPE_STRING, "42");
		assertEquals(Long.valueOf(42), text.convert(XData.DATA_TYPE_INTEGER).getValue());
		assertEquals(Double.valueOf(1), IDataValue.TRUE.convert(XData.DATA_TYPE_FLOAT).getValue());
		assertEquals("7", factory.getValue("n", XData.DATA_TYPE_INTEGER, 7).convert(XData.DATA_TYPE_STRING).getValue());
		// Text that cannot be parsed as the target type gives the shared UNDEFINED instance
		// itself, not a new undefined value.
		assertSame(IDataValue.UNDEFINED, factory.getValue("t", XData.DATA_TYPE_STRING, "abc").convert(XData.DATA_TYPE_INTEGER));
	}

	@Test
	void comparesValidNullAndUndefinedValues() {
		IDataValue two = factory.getValue("a", XData.DATA_TYPE_INTEGER, 2);
		IDataValue three = factory.getValue("b", XData.DATA_TYPE_INTEGER, 3);
		// compare returns a double: below zero for less, and 0 across types when the text parses
		// to the same number (2 and "2").
		assertTrue(two.compare(three) < 0);
		assertEquals(0, two.compare(factory.getValue("c", XData.DATA_TYPE_STRING, "2")));
		// A valid value against a missing one ranks as +infinity, NULL against a missing one is 0,
		// and values that cannot be compared give NaN.
		assertEquals(Double.POSITIVE_INFINITY, factory.compare(two, null));
		assertEquals(0, factory.compare(IDataValue.NULL, null));
		assertTrue(Double.isNaN(two.compare(factory.getValue("d", XData.DATA_TYPE_STRING, "abc"))));
	}

	@Test
	void formatsValuesAsText() {
		// Strings print quoted, numbers and nulls bare after "name=", and error values as "name is
		// ERROR[text]".
		assertEquals("name=\"Ann\"", factory.getValue("name", XData.DATA_TYPE_STRING, "Ann").toString());
		assertEquals("qty=5", factory.getValue("qty", XData.DATA_TYPE_INTEGER, 5).toString());
		assertEquals("x=null", factory.getNull("x", XData.DATA_TYPE_INTEGER).toString());
		assertEquals("e is ERROR[bad]", factory.getValue("e", XData.DATA_TYPE_ERROR, "bad").toString());
	}
}
