// Stand-in for the outside formula engine com.cyvonia.expression: the names of the statistics.
package com.cyvonia.expression.executors;

public class StatItem {

	private static final String[] KINDS = { "SUM", "COUNT", "AVG", "MAX", "MIN", "FIRST", "LAST", "LJ" };

	/** The statistic kind of a name, any case: SUM 1 … LJ (cumulative) 8; -1 for any other name. */
	public static int tryParseStatKind(String name) {
		for (int i = 0; i < KINDS.length; i++) {
			if (KINDS[i].equalsIgnoreCase(name)) {
				return i + 1;
			}
		}
		return -1;
	}
}
