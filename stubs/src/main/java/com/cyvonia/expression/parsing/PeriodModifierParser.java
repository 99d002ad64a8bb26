// Stand-in for the outside formula engine com.cyvonia.expression: finds the period offset among the qualifiers of a reference.
package com.cyvonia.expression.parsing;

import com.cyvonia.expression.DataType;
import com.cyvonia.expression.ExpressionException;
import com.cyvonia.expression.nodes.NodeList;
import com.cyvonia.expression.nodes.StaticDataNode;
import com.cyvonia.period.PeriodModifier;

public class PeriodModifierParser {

	/** The first string constant that is a period offset (such as "-1"), removed from the list; null when there is none. */
	public static PeriodModifier parsePeriodModifier(NodeList specifications) throws ExpressionException {
		for (int i = 0; i < specifications.size(); i++) {
			if (specifications.get(i) instanceof StaticDataNode node && node.getStaticData().dataType == DataType.STRING) {
				PeriodModifier modifier = PeriodModifier.parse(node.getStaticData().getAsString());
				if (modifier != null) {
					specifications.remove(i);
					return modifier;
				}
			}
		}
		return null;
	}
}
