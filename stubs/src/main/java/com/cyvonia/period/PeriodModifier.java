// Stand-in for the outside library com.cyvonia.period: an offset of a period written as
// "yyyy" (a year) or "yyyy-MM" (a month). The offset text is [+|-]n with an optional unit Y or M;
// without a unit it counts in the period's own unit.
package com.cyvonia.period;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PeriodModifier {

	private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([YyMm]?)");

	private final int offset;
	private final char unit;

	public PeriodModifier(int offset, char unit) {
		this.offset = offset;
		this.unit = unit;
	}

	/** The modifier written by the text, or null when the text is no period offset. */
	public static PeriodModifier parse(String text) {
		Matcher m = text == null ? null : OFFSET.matcher(text.trim());
		if (m == null || !m.matches()) {
			return null;
		}
		String unit = m.group(2).toUpperCase();
		return new PeriodModifier(Integer.parseInt(m.group(1)), unit.isEmpty() ? 0 : unit.charAt(0));
	}

	public String modify(String period) {
		if (period == null) {
			return null;
		}
		if (period.matches("\\d{4}")) {
			if (unit == 'M') {
				throw new IllegalArgumentException("A year period can't be shifted by months: " + period);
			}
			return String.valueOf(Integer.parseInt(period) + offset);
		}
		if (period.matches("\\d{4}-\\d{2}")) {
			int months = Integer.parseInt(period.substring(0, 4)) * 12 + Integer.parseInt(period.substring(5)) - 1
					+ (unit == 'Y' ? offset * 12 : offset);
			return String.format("%04d-%02d", months / 12, months % 12 + 1);
		}
		throw new IllegalArgumentException("Unknown period: " + period);
	}

	public void modify(PeriodWrapper wrapper) {
		wrapper.period = modify(wrapper.period);
	}
}
