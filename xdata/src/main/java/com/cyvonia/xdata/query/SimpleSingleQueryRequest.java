/*
 * Query request holding exactly one statement and its result; index 0 is the only position, and
 * statements are matched with equals. Visiting and the argument and key checks go to that
 * statement before or instead of the base steps. dispose disposes the result but not the
 * statement.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryArgument;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.IQueryRequest;
import com.cyvonia.xdata.IQueryResult;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.ISingleQueryRequest;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.IContainerVisitor;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.Set;

/**
 * 简单的单独查询请求的实现。
 */
public class SimpleSingleQueryRequest extends AbstractQueryRequest implements IQueryRequest, ISingleQueryRequest {

  /**
   * 构造函数。
   * @param pfer 性能优化器。
   */
  public SimpleSingleQueryRequest(IPerformanceOptimizer pfer) {
    super(pfer);
  }
  
  /**
   * 构造函数。
   * @param statement 句子。
   * @param pfer 性能优化器。
   */
  public SimpleSingleQueryRequest(IQueryStatement statement, IPerformanceOptimizer pfer) {
    super(pfer);
    setStatement(statement);
  }

  
  @Override
  public <TData> void accept(IContainerVisitor<TData> visitor, TData data, IMessageMonitor monitor) {
    if (visitor.interest(XData.VISIT_KIND_STATEMENT)) {
      // The statement is walked into only when enterChild returns true, and exitChild is called
      // only then.
      if (visitor.enterChild(XData.VISIT_KIND_STATEMENT, statement, this, data, monitor)) {
        statement.accept(visitor, data, monitor);
        visitor.exitChild(XData.VISIT_KIND_STATEMENT, statement, this, data, monitor);
      }
    }
    super.accept(visitor, data, monitor);
  }
  
  @Override
  protected void doExamineArguementValues(Set<IQueryArgument> problems, IMessageMonitor monitor) {
    examineArgumentsInStatement(statement, problems, monitor);
  }

  @Override
  protected void doExamineKeyValues(Set<IQueryKey> problems, IMessageMonitor monitor) {
    examineKeysInStatement(statement, problems, monitor);
  }

  private IQueryStatement statement;
  private IQueryResult result;
  
  public IQueryResult getResult(int index) {
    // Any index but 0 gives null instead of throwing.
    return (index == 0) ? result : null;
  }

  @Override
  public IQueryResult getResult(IQueryStatement statement) {
    // Calls equals on the held statement, so a statement must be set before results are read or
    // stored this way.
    if (this.statement.equals(statement))
      return result;
    
    return null;
  }

  public void putResult(int index, IQueryResult result) {
    // Any index but 0 is ignored.
    if (index == 0)
      this.result = result;
  }

  @Override
  public boolean putResult(IQueryStatement statement, IQueryResult result) {
    if (this.statement.equals(statement)) {
      this.result = result;
      return true;
    } else
      return false;
  }

  @Override
  public IQueryResult getResult() {
    return result;
  }

  @Override
  public IQueryStatement getStatement() {
    return statement;
  }

  @Override
  public void setStatement(IQueryStatement statement) {
    this.statement = statement;
  }

  @Override
  public IQueryStatement[] getStatements() {
    // Always a one-element array, holding null when no statement is set.
    return new IQueryStatement[]{statement};
  }

  @Override
  public void dispose() {
    if (result != null)
      result.dispose();
    statement = null;
    result = null;
    super.dispose();
  }

}
