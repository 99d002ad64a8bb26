// Stand-in for the outside library com.cyvonia.period: a period value that a PeriodModifier shifts in place.
package com.cyvonia.period;

public class PeriodWrapper {

	String period;

	public PeriodWrapper(PeriodWrapper other) {
		this.period = other.period;
	}
}
