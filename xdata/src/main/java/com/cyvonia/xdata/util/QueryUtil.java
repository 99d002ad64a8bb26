/*
 * Static helpers that connect compile and query contexts with result values. Contexts are created
 * through XData, and a query context is linked to its compile context and takes its context data
 * from it. Result values are stored in, searched in and redirected through an IDataContext, with
 * lookups climbing parent contexts, while updateAll drives an executor row by row over a request's
 * results. Problems met along the way go through ProblemUtil, so a monitor that refuses a warning
 * or error ends the call with an exception.
 */
package com.cyvonia.xdata.util;

import com.cyvonia.xdata.IAssignable;
import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.IComputable;
import com.cyvonia.xdata.IDataContext;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataRouter;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IExpression;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryExecutor;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.ISingleAdvancedRequest;
import com.cyvonia.xdata.ISingleQueryRequest;
import com.cyvonia.xdata.ProblemConstants;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.dbaccess.DefaultDataFactory;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;
import com.cyvonia.xlib.problem.Reported;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询上下文辅助工具类
 */
public class QueryUtil {

	/**
	 * An expression compiled earlier means no recompile is needed; otherwise the data router check
	 * in the overload below decides.
	 */
	public static <TContextData> boolean isNodeFormulaNeedCompile(String dataID,IExpression lastCompiled,IFormulaSource source,ICompileContext<TContextData> context) {
		if (lastCompiled != null) {
			return false;
		}
		return isNodeFormulaNeedCompile(dataID,source,context);
	}
	
	/**
	 * The formula's own block is used when set, else the context's current block, which must then
	 * be non-null; the formula needs compiling when that block's router does not satisfy dataID.
	 */
	public static <TContextData> boolean isNodeFormulaNeedCompile(String dataID,IFormulaSource source,ICompileContext<TContextData> context) {
		IQueryBlock block = source.getBelone();
		if (block == null) {
			block = context.getCurrentBlock();
		}
		IDataRouter router = block.getDataRouter();
		return !router.isSatified(dataID);
	}
	
	/**
	 * The monitor is given to the factory and set again on the created context, and the caller's
	 * contextData is attached after creation.
	 */
	public static <TContextData> ICompileContext<TContextData> createCompileContext(String domain,Class<TContextData> clazz,TContextData contextData,IQueryMonitor monitor) {
		ICompileContext<TContextData> cContext = XData.createCompileContext(domain,clazz,monitor);
		cContext.setContextData(contextData);
		cContext.setMonitor(monitor);
		return cContext;
	}
	
	/**
	 * The query context gets the default data factory and the object returned by the compile
	 * context's getContextData, so both stages work with the same context data.
	 */
	public static <TContextData> IQueryContext<TContextData> createQueryContext(String domain,Class<TContextData> clazz,ICompileContext<TContextData> context,IQueryMonitor monitor) {
		IQueryContext<TContextData> qContext = XData.createQueryContext(domain,clazz,monitor);
		qContext.setDataFactory(DefaultDataFactory.getDefault());
		qContext.setContextData(context.getContextData());
		qContext.setCompileContext(context);
		return qContext;
	}
	
	/**
	 * For each primary row, every region result is read to its end and updated before the primary
	 * row itself is updated. Failed updates only raise warnings with 1-based row numbers (loop row
	 * 0 is reported as row 1), so the method returns true unless a refused warning is thrown.
	 */
	public static <TContextData> boolean updateAll(ISingleQueryRequest request,IQueryExecutor<TContextData> executor,IQueryContext<TContextData> context,IQueryMonitor monitor) {
		IQueryResult primaryResult = request.getResult();
		IQueryResult[] subResults = null;
		if (request instanceof ISingleAdvancedRequest) {
			ISingleAdvancedRequest advRequest = (ISingleAdvancedRequest)request;
			// Region results are fetched once here and reused for every primary row.
			subResults = new IQueryResult[advRequest.getRegionResultCount()];
			for (int i=0;i<subResults.length;i++) {
				subResults[i] = advRequest.getRegionResult(i);
			}
		}
		for (int row=0;primaryResult.next(monitor);row++) {
			if (subResults != null) {
				for (int i=0;i<subResults.length;i++) {
					IQueryResult sub = subResults[i];
					while (sub.next(monitor)) {
						if (!executor.update(request.getStatement(),sub,context,monitor)) {
							ProblemUtil.warn(XData.PROBLEM_KIND_RESULT,ProblemConstants.WARN_EXECUTOR_REGION_UPDATE_FAILED,"更新第"+(row+1)+"行的浮动区域失败",sub,request,monitor);
						}
					}
				}
			}
			if (!executor.update(request.getStatement(),primaryResult,context,monitor)) {
				ProblemUtil.warn(XData.PROBLEM_KIND_RESULT,ProblemConstants.WARN_EXECUTOR_PRIMARY_UPDATE_FAILED,"更新第"+(row+1)+"行的固定区域失败",primaryResult,request,monitor);
			}
		}
		return true;
	}
	
	/**
	 * The provider is wrapped in a DATA_TYPE_RESULT value made by the context's own factory before
	 * being stored with a null second argument.
	 */
	public static <TContextData> IDataValue[] setResultValue(String id,IDataProvider provider,IDataContext<TContextData> context,IMessageMonitor monitor) {
		// DATA_TYPE_REDIRECT is the same type code, so getRedirectedValue resolves this value by
		// computing.
		IDataValue value = context.getDataFactory().getValue(id,XData.DATA_TYPE_RESULT,provider);
		return context.setResultValue(value,null,monitor); 
	}
	
	/**
	 * @deprecated 参考方法：{@link com.cyvonia.xdata.util.QueryUtil#setResultValue(IDataValue, IDataContext, IMessageMonitor)}
	 */
	@Deprecated
	public static <TContextData> IDataValue[] setResultValue(String id,IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		return context.setResultValue(value,null,monitor); 
	}
	
	/**
	 * 将输入数据值的结果输出到当前数据上下文中
	 * @param value 输入的数据值
	 * @param context 数据上下文
	 * @param monitor 消息监听器
	 * @return 数据上下文返回的结果值集合
	 */
	public static <TContextData> IDataValue[] setResultValue(IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		return context.setResultValue(value,null,monitor); 
	}
	
	public static <TContextData> IDataValue createRedirectValue(String id,IComputable computable,IDataFactory factory) {
		return factory.getValue(id,XData.DATA_TYPE_REDIRECT,computable);
	}
	
	/**
	 * Values of any other type are returned unchanged; a redirect value holds an IComputable that
	 * is computed in the given context on every call.
	 */
	public static <TContextData> IDataValue getRedirectedValue(IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		if (value.getType() == XData.DATA_TYPE_REDIRECT) {
			IDataValue computed = null;
			try {
				computed = ((IComputable)value.getValue()).compute(context,monitor);
			} catch (ProblemException e) {
				// If the monitor accepts the problem, execution continues with computed still null
				// and falls to the void result below.
				ProblemUtil.error(e.getProblem(),monitor);
			}
			if (computed != null) {
				// The result takes the redirect value's name, so a computation yielding a value
				// named x for a redirect named y is cloned as y.
				if (!computed.getName().equals(value.getName())) {
					computed = computed.clone(value.getName());
				}
				return computed;
			}
			// A failed or null computation yields a DATA_TYPE_VOID null value named like the
			// redirect value, instead of a bare null reference.
			return context.getDataFactory().getNull(value.getName(),XData.DATA_TYPE_VOID);
		}
		return value;		
	}
	
	/**
	 * Falls back to the id itself when the context has no redirection for it.
	 */
	public static <TContextData> String getRealID(String id,IDataContext<TContextData> context) {
		String redirected = context.getRedirectedID(id);
		if (redirected != null) {
			return redirected;
		}
		return id;
	}
	
	public static <TContextData> boolean addResultValue(String id,IDataProvider provider,IDataContext<TContextData> context,IMessageMonitor monitor) {
		IDataValue value = context.getDataFactory().getValue(id,XData.DATA_TYPE_RESULT,provider);
		return context.addResultValue(value,null,monitor);
	}
	
	public static <TContextData> boolean addResultValue(IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		return context.addResultValue(value,null,monitor);
	}
	
	/**
	 * The current context is tried first, then each parent in turn; the first non-null value wins,
	 * and a null rename keeps the name it was found under.
	 */
	public static <TContextData> IDataValue getResultValue(String id,String rename,IDataContext<TContextData> context,IMessageMonitor monitor) {
		IDataValue value = context.computeResultValue(id,null,monitor);
		if (value == null) {
			IDataContext<TContextData> p = context.parent();
			while (p != null && value == null) {
				value = p.computeResultValue(id,null,monitor);
				p = p.parent();
			}
		}
		if (value != null) {
			if (rename != null && !rename.equals(value.getName())) {
				value = value.clone(rename);
			}
		}
		return value;
	}
	
	public static <TContextData> boolean assignValue(String id,IDataValue value,IDataContext<TContextData> context,IMessageMonitor monitor) {
		try {
			// The assignable target is looked up under id in the assign category of the data
			// cache.
			IDataValue holder = context.getData(XData.DATA_CATEGORY_ASSIGN,XData.DATA_TYPE_ASSIGNABLE,id,null);
			// A missing holder or empty holder only warns and returns false, unless the monitor
			// refuses the warning and ProblemUtil throws.
			if (holder == null || holder.getValue() == null) {
				ProblemUtil.warn(XData.PROBLEM_KIND_EXECUTE,ProblemConstants.WARN_ASSIGNABLE_MISS,"无法在数据缓存中找到["+id+"]对应的赋值对象。",id,context,monitor);
				return false;
			}
			IAssignable assignable = (IAssignable)holder.getValue();
			// A target that reports itself not assignable falls through to return false without
			// any warning.
			if (assignable != null && assignable.isAssignable()) {
				return assignable.assign(value,context,monitor);
			}
		} catch (ProblemException e) {
			ProblemUtil.error(e.getProblem(),monitor);
		} catch (Reported e) {
			throw e;
		} catch (Exception e) {
			ProblemUtil.report(e,"执行赋值时发生了意外的异常："+e.getMessage(),e,monitor);
		}
		return false;
	}

	/**
	 * Keys are read in block order; a key with no computed value is dropped unless nullAsUndefined
	 * adds an undefined placeholder, so with three keys and one missing the array holds two
	 * entries and indexes no longer line up with keys.
	 */
	public static <TContextData> IDataValue[] getCurrentKeyValues(IQueryBlock block,boolean nullAsUndefined,IDataContext<TContextData> context,IMessageMonitor monitor) {
		List<IQueryKey> keys = block.getKeys();
		List<IDataValue> keyValues = new ArrayList<IDataValue>(keys.size());
		for (int i=0;i<keys.size();i++) {
			IQueryKey key = keys.get(i);
			IDataValue value = context.computeResultValue(key.getDataID(),null,monitor);
			if (value != null) {
				keyValues.add(value);
			} else if (nullAsUndefined) {
				keyValues.add(context.getDataFactory().getUndefined(key.getDataID()));
			}
		}
		IDataValue[] result = new IDataValue[keyValues.size()];
		return keyValues.toArray(result);
	}
	
	/**
	 * No parts means no constraint and gives true; otherwise no values gives false. Each part is
	 * matched by name against the first value with that name and must pass containsValue with the
	 * all flag; a part whose name is absent fails the whole check.
	 */
	public static boolean isContain(IDataValue[] values,IDataValue[] parts,boolean all,boolean nullAsUndefined) {
		if (parts==null || parts.length==0) {
			return true;
		}
		if (values==null || values.length==0) {
			return false;
		}
		for (int i=0;i<parts.length;i++) {
			IDataValue part = parts[i];
			// With nullAsUndefined set, null parts are skipped as wildcards; without it, undefined
			// parts are skipped instead.
			if (nullAsUndefined?part.isNull():part.isUndefined()) {
				continue;
			}
			IDataValue matched = null;
			int j=0;
			while (j<values.length) {
				if (values[j].getName().equals(part.getName())) {
					if (!values[j].containsValue(part,all)) {
						return false;
					} else {
						matched = values[j];
						break;
					}
				}
				j++;
			}
			if (matched==null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Compares without subtracting, so Long.MIN_VALUE against 1 gives -1 rather than an overflowed
	 * difference.
	 */
	public static int compareOrderNumber(long one,long other) {
		return one<other?-1:(one==other?0:1);
	}
	
}
