/*
 * Runs one field query inside a structured query network and publishes its output to the shared
 * execute region and query context. doExecute asks the subclass for a query result and registers
 * it as a data set. It then installs key value providers for the block's keys, and finally
 * registers a data provider for the chosen field plus an assignable. Subclass hooks decide the
 * result, the field, the key fields and the assigner. queryResult and queryField are kept in
 * fields, so the getters see them after execution, and dispose clears them.
 */
package com.cyvonia.xdata.query.execute;

import com.cyvonia.xdata.IAssignable;
import com.cyvonia.xdata.IDataField;
import com.cyvonia.xdata.IDataSet;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryField;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryLeaf;
import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryTask;
import com.cyvonia.xdata.IResultDataProvider;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.problem.ProblemException;

public abstract class FieldQueryTask<TContextData, TNetwork extends StructuredQueryNetwork<TContextData>> extends StructuredQueryTask<TContextData, TNetwork> implements IQueryTask<TContextData> {

    private IDataField field;
    private String resultID;
    /**
     * Key values fixed locally for this task, matched by name against the block's keys; null means
     * none are fixed.
     */
    private IDataValue[] keyValues;
    private IQueryResult queryResult;
    private IQueryField queryField;

    public FieldQueryTask(String taskID, String resultID, IDataField field, IDataValue[] keyValues, IQueryLeaf source, IQueryBlock qb, TNetwork qn) {
        // The label given to the superclass is field.toString(), so field must not be null here.
        super(taskID, field.toString(), source, qb, qn);
        this.resultID = resultID;
        this.field = field;
        this.keyValues = keyValues;
    }

    public int getStatKind() {
        return XData.STAT_KIND_NONE;
    }

    @Override
    protected boolean doExecute(IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
        monitor.enter(this.getClass(), this.getResultID(), "doExecute");
        try {
            // An empty parameter array is passed, so subclasses get no parameters from this call
            // path.
            Object[] paras = new Object[0];
            queryResult = getQueryResult(paras, context, monitor);
            appendDataSet(queryResult, context, monitor);

            // Must follow the assignment of queryResult, because productKeyValueProviders hands
            // that field to getKeyField.
            productKeyValueProviders(context, monitor);

            queryField = getQueryField(queryResult, context, monitor);
            // The data provider is appended even when queryField is null; only the return value
            // then reports the failure.
            appendDataProvider(new FieldDataProvider(this.getResultID(), queryField, this.getSource().getOrderNumber(), context), context, monitor);
            IAssignable assignable = getAssignable(queryResult, queryField, context, monitor);
            if (assignable != null){
                appendAssignable(assignable, context, monitor);
            }
            return queryField != null;
        } finally {
            monitor.exit(this.getClass(), this.getResultID(), "doExecute");
        }
    }

    protected void appendDataSet(IDataSet dataSet, IQueryContext<TContextData> context, IQueryMonitor monitor){
        // All three append methods route through getExecuteRegion, so overriding it redirects data
        // sets, data providers and key value providers together.
        this.getExecuteRegion(context, monitor).addDataSet(dataSet);
    }

    protected void appendDataProvider(IResultDataProvider provider, IQueryContext<TContextData> context, IQueryMonitor monitor){
        this.getExecuteRegion(context, monitor).addFrontDataProvider(provider);
    }

    protected void appendAssignable(IAssignable assignable, IQueryContext<TContextData> context, IQueryMonitor monitor){
        // The assignable is wrapped as a value under this task's result ID with the assignable
        // data type, then stored in the assign category.
        IDataValue av = context.getDataFactory().getValue(this.getResultID(), XData.DATA_TYPE_ASSIGNABLE, assignable);
        context.addData(XData.DATA_CATEGORY_ASSIGN, av, null);
    }

    protected IResultDataProvider appendKeyValueProvider(IQueryKey key, IResultDataProvider provider, IQueryContext<TContextData> context, IQueryMonitor monitor){
        // Returns the provider this key held before, if any; productKeyValueProviders warns when
        // that is not null.
        return this.getExecuteRegion(context, monitor).addKeyValueProvider(key, provider);
    }

    protected ExecuteRegion<TContextData> getExecuteRegion(IQueryContext<TContextData> context, IQueryMonitor monitor){
        return this.network().getPrimaryRegion();
    }

    protected void productKeyValueProviders(IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
        // Runs in two passes so that registration is all or nothing. The first pass builds
        // providers and returns early when a key is locally fixed. Example: keys A and B both have
        // key fields and B has a local value, so A's provider is built but discarded and none are
        // appended. A key without a key field is never checked for a local value.
        IResultDataProvider[] providers = new IResultDataProvider[this.getBelone().getKeyCount()];
        for (int i = 0; i < providers.length; i++) {
            IQueryKey key = this.getBelone().getKey(i);
            IQueryField keyField = this.getKeyField(key, i, queryResult, context, monitor);
            if (keyField != null){
                IDataValue local = findLocalKeyValue(key, context, monitor);
                if (local != null){
                    // a locally restricted key value disables all key value providers of this task
                    monitor.debug(
                            0,
                            "字段查询任务[" + this.getField().toString() + "]的所有键值提供器被忽略，因为键值[" + key.getName() + "]被局部限定：" + local.toString(),
                            this);
                    return;
                }
                // Slots for keys whose getKeyField returned null stay null and are skipped in the
                // second pass.
                providers[i] = this.createKeyValueProvider(key, keyField, context, monitor);
            }
        }
        for (int i = 0; i < providers.length; i++) {
            IQueryKey key = this.getBelone().getKey(i);
            if (providers[i] != null){
                IResultDataProvider replaced = this.appendKeyValueProvider(key, providers[i], context, monitor);
                if (replaced != null){
                    // A replaced provider only raises a warning; the new provider stays
                    // registered.
                    ProblemUtil.warn(XData.PROBLEM_KIND_EXECUTE, 659461, "键值[" + key.getName() + "]的数据提供器被替换，这很可能是数据访问没有优化造成的，也有可能是缺陷。", replaced, this, monitor);
                }
            }
        }
    }

    protected IResultDataProvider createKeyValueProvider(IQueryKey key, IQueryField keyField, IQueryContext<TContextData> context, IQueryMonitor monitor){
        // The key provider uses the key's data ID but the same source order number as the main
        // field provider.
        return new FieldDataProvider(key.getDataID(), keyField, this.getSource().getOrderNumber(), context);
    }

    protected IDataValue findLocalKeyValue(IQueryKey key, IQueryContext<TContextData> context, IQueryMonitor monitor){
        // The first value whose name equals the key's name wins; a null array or no match gives
        // null.
        IDataValue[] localKeyValues = this.getKeyValues();
        if (localKeyValues != null){
            for (int i = 0; i < localKeyValues.length; i++) {
                if (key.getName().equals(localKeyValues[i].getName())){
                    return localKeyValues[i];
                }
            }
            return null;
        } else {
            return null;
        }
    }

    protected abstract IQueryResult getQueryResult(Object[] paras, IQueryContext<TContextData> context, IQueryMonitor monitor);

    protected IQueryField getQueryField(IQueryResult queryResult, IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
        // By default the result's first field, index 0, is the queried field.
        return queryResult.getField(0);
    }

    protected IQueryField getKeyField(IQueryKey key, int keyIndex, IQueryResult queryResult, IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
        // The default returns null for every key, so the base class registers no key value
        // providers unless a subclass overrides this.
        return null;
    }

    protected IAssignable getAssignable(IQueryResult queryResult, IQueryField queryField, IQueryContext<TContextData> context, IQueryMonitor monitor) throws ProblemException {
        // By default the assigner wraps the result together with the chosen field.
        return new FieldQueryAssigner(queryResult, queryField);
    }

    @Deprecated
    protected final IDataValue processOffsetKeyValue(IDataValue keyValue, IDataValue offsetValue,
            IQueryKey queryKey, IQueryContext<TContextData> context, IQueryMonitor monitor) {
        // Declared final and always throws UnsupportedOperationException, so no subclass can give
        // it behaviour.
        throw new UnsupportedOperationException();
    }

    public String getResultID() {
        return resultID;
    }

    public IDataField getField() {
        return field;
    }

    public void setField(IDataField field) {
        this.field = field;
    }

    public IDataValue[] getKeyValues() {
        return keyValues;
    }

    public void setKeyValues(IDataValue[] keyValues) {
        this.keyValues = keyValues;
    }

    public IQueryResult getQueryResult() {
        return queryResult;
    }

    public IQueryField getQueryField() {
        return queryField;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> adaptorClass) {
        // Only a request for exactly IDataField returns the field; any other class, including
        // subtypes, goes to the superclass.
        if (IDataField.class.equals(adaptorClass)){
            return (TAdaptor) field;
        } else {
            return super.getAdaptor(adaptorClass);
        }
    }

    @Override
    public void dispose() {
        // References are cleared before delegating to super.dispose, so the getters return null
        // afterwards.
        this.field = null;
        this.keyValues = null;
        this.queryResult = null;
        this.queryField = null;
        super.dispose();
    }

}
