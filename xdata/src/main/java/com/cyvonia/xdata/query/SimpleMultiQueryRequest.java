/*
 * Holds an ordered list of query statements and a parallel list of results, where a statement's
 * result sits at the statement's own index. Visitors and the inherited argument and key checks
 * walk the statements in list order. putResult pads the result list with nulls as needed, and
 * dispose disposes the stored results and returns both lists to the pool of the optimizer given at
 * construction.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IMultiQueryRequest;
import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;
import java.util.Set;

/**
 * 简单的多查询请求的实现。
 */
public class SimpleMultiQueryRequest extends AbstractQueryRequest implements IQueryRequest, IMultiQueryRequest {
  /**
   * 构造函数。
   * @param pfer 性能优化器。
   */
  public SimpleMultiQueryRequest(IPerformanceOptimizer pfer){
    super(pfer);
    
    // Both lists are pooled and go back to the pool in dispose.
    statements = pfer.getCollectionPool().<IQueryStatement>getList(true);
    results = pfer.getCollectionPool().<IQueryResult>getList(true);
  }

  /**
   * 构造函数。
   * @param statementList 句子。
   * @param pfer 性能优化器。
   */
  public SimpleMultiQueryRequest(IQueryStatement[] statementList, IPerformanceOptimizer pfer){
    this(pfer);
    // Statements are added in array order, which fixes their indexes.
    for (int i = 0; i < statementList.length; i++)
      addStatement(statementList[i]);
  }
  
  
  @Override
  public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
    // Statements are visited before the base class content; a statement is walked into only when
    // enterChild returns true, and exitChild is called only then.
    if (visitor.interest(XData.VISIT_KIND_STATEMENT)) {
      for (int i = 0; i < statements.size(); i++) {
        IQueryStatement statement = statements.get(i);
        if (visitor.enterChild(XData.VISIT_KIND_STATEMENT, statement, this, data, monitor)) {
          statement.accept(visitor, data, monitor);
          visitor.exitChild(XData.VISIT_KIND_STATEMENT, statement, this, data, monitor);
        }
      }
    }
    super.accept(visitor, data, monitor);
  }

  @Override
  protected void doExamineArguementValues(Set<IQueryArgument> problems, IMessageMonitor monitor) {
    for (int i = 0; i < statements.size(); i++)
      examineArgumentsInStatement(statements.get(i), problems, monitor);
  }
  
  @Override
  protected void doExamineKeyValues(Set<IQueryKey> problems, IMessageMonitor monitor) {
    for (int i = 0; i < statements.size(); i++)
      examineKeysInStatement(statements.get(i), problems, monitor);
  }

  /**
   * 句子列表。
   */
  protected List<IQueryStatement> statements;
  /**
   * 执行结果列表。
   */
  private List<IQueryResult> results;
  
  @Override
  public void addStatement(IQueryStatement statement) {
    // Duplicates are allowed; lookups by statement then always find the first occurrence.
    statements.add(statement);
  }

  @Override
  public boolean removeStatement(IQueryStatement statement) {
    // The statement's result goes too, so later results stay parallel to their statements.
    int index = indexOf(statement);
    if (index >= 0 && index < results.size())
      results.remove(index);
    // List.remove matches by equals and removes the first occurrence, the same one indexOf found
    // above.
    return statements.remove(statement);
  }

  @Override
  public IQueryStatement getStatement(int index) {
    // An out-of-range index throws, unlike getResult(statement).
    return statements.get(index);
  }

  /**
   * 获取句子的索引号。
   * @param statement 句子。
   * @return 返回索引号。没有找到则返回-1。
   */
  public int indexOf(IQueryStatement statement) {
    return statements.indexOf(statement);
  }
  
  @Override
  public int getStatementCount() {
    return statements.size();
  }

  @Override
  public IQueryStatement[] getStatements() {
    // Returns a new array, so changing it does not change the request.
    return statements.toArray(new IQueryStatement[statements.size()]);
  }

  @Override
  public IQueryResult getResult(IQueryStatement statement) {
    int index = indexOf(statement);
    // Null both for unknown statements and for ones whose result has not been put yet.
    return index >= 0 && index < results.size() ? results.get(index) : null;
  }

  @Override
  public boolean putResult(IQueryStatement statement, IQueryResult result) {
    int index = indexOf(statement);
    if (index >= 0) {
      // Example: with no results and the statement at index 2, nulls are added at 0, 1 and 2, then
      // slot 2 is set. An unknown statement gives false and stores nothing.
      while (index >= results.size())
        results.add(null);
      
      results.set(index, result);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public IQueryResult getResult(int index) {
    // Throws for an index past the stored results, even when a statement exists there.
    return results.get(index);
  }

  @Override
  public void dispose() {
    if (!isDisposed()) {
      statements.clear();
      // Results are owned by the request and disposed; statements are only dropped from the list.
      for (int i = results.size() - 1; i >= 0; i--) {
        IQueryResult result = results.get(i);
        if (result != null)
          result.dispose();
      }
      results.clear();
      
      getPerforOptimizer().getCollectionPool().putList(statements, true);
      getPerforOptimizer().getCollectionPool().putList(results, true);
    }
    
    statements = null;
    results = null;
    
    super.dispose();
  }
}
