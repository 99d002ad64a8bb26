/*
 * Shifts a period-typed data value by a PeriodModifier and returns a data value carrying the
 * shifted result. processPeriodOffset checks that the offset operand holds a PeriodModifier and
 * otherwise reports an error through the monitor. It then calls modifyPeriodValue, which shifts
 * strings and PeriodWrapper objects and recurses into arrays element by element.
 */
package com.cyvonia.xdata.extension.util;

import com.cyvonia.period.PeriodModifier;
import com.cyvonia.period.PeriodWrapper;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;

public class PeriodUtil {
	
	public static IDataValue processPeriodOffset(IDataValue primary, IDataValue period, IQueryKey queryKey, Object ownerObj, IQueryContext<?> context, IMessageMonitor monitor) {
		PeriodModifier modifier = null;
		// Only a PeriodModifier is applied; a String or any other offset, null included, is
		// reported and leaves modifier null, so primary is returned unchanged.
		if(period.getValue() instanceof PeriodModifier) {
			modifier = (PeriodModifier)period.getValue();
		}else if(period.getValue() instanceof String) {
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_UNSUPPORT_OPERATION
					, "时期偏移暂时不支持用字符串来表达，需要使用PeriodModifier来表示", period, ownerObj, monitor);
		}else {
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_UNKNOWN_PERIOD_DATA
					, new StringBuilder().append("无法识别的时期偏移值：[")
					.append(period.getValue()!=null ? period.getValue() : "null")
					.append("]。")
					.toString()
					, primary, ownerObj, monitor);
		}
		if(modifier != null) {
			Object shiftedValue = modifyPeriodValue(primary, primary.getValue(), modifier, ownerObj, context, monitor);
			// The new value keeps primary's name, type, kind and comparator, so only the value
			// itself changes.
			primary = context.getDataFactory().getCustom(primary.getName(), primary.getType(), shiftedValue, primary.getKind(), primary.getComparator());
		}
		return primary;
	}

	public static Object modifyPeriodValue(IDataValue primary, Object value, PeriodModifier modifier, Object ownerObj, IQueryContext<?> context, IMessageMonitor monitor) {
		if(value instanceof String) {
			String periodValue = (String)value;
			return modifier.modify(periodValue);
		}else if(value instanceof PeriodWrapper) {
			// The modifier is applied to a copy rather than to the passed-in wrapper.
			PeriodWrapper wrapper = new PeriodWrapper((PeriodWrapper)value);
			modifier.modify(wrapper);
			return wrapper;
		}else if(value instanceof Object[]) {
			// Cloning keeps the caller's array holding its original elements; nested arrays are
			// handled by the recursive call.
			Object[] values = ((Object[])value).clone();
			for(int i=0;i<values.length;i++) {
				values[i] = modifyPeriodValue(primary, values[i], modifier, ownerObj, context, monitor);
			}
			return values;
		}else {
			ProblemUtil.error(XData.PROBLEM_KIND_EXECUTE, ProblemConstants.ERROR_UNKNOWN_PERIOD_DATA
					, "无法识别的时期值类型，时期维度的配置可能存在问题。"
					, primary, ownerObj, monitor);
			// After the error is reported, an unrecognised value is passed back as it was.
			return value;
		}
	}

}
