/*
 * Read-only query field whose value comes from an IDataProvider for one key of a structured
 * result. A read first checks that the parent result has a valid position, then copies the
 * provider's value into a new value built by the context's data factory under the key's name.
 * ProblemExceptions from either step are reported to the monitor instead of being thrown.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataProvider;
import com.cyvonia.xdata.IDataValue;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryContext;
import com.cyvonia.xdata.IQueryKey;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.util.ProblemUtil;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.IProblem;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 基于结构化的结果集，生成的键字段的实现。
 * <p>注意，此类读取数据的方式是通过请求的提供者{@link IDataProvider}来获取的。
 */
public class StructuredKeyField<
  TContextData,
  TBlock extends IQueryBlock
  > extends AbstractQueryField {
  /**
   * 构造函数。
   * @param parentResult 所属的结果集。
   * @param key 所构建的键。
   * @param dataProvider 数据提供者。
   * @param context 上下文。
   */
  public StructuredKeyField(
    StructuredQueryResult<TContextData, TBlock> parentResult,
    IQueryKey key,
    IDataProvider dataProvider,
    IQueryContext<TContextData> context) {
    super(key.getName(), key.getType());
    this.parent = parentResult;
    this.context = context;
    this.key = key;
    this.dataProvider = dataProvider;
  }
  
  /**
   * 父级结果集。
   */
  private final StructuredQueryResult<TContextData, TBlock> parent;
  /**
   * 上下文。
   */
  private IQueryContext<TContextData> context;
  /**
   * 对应的查询键。
   */
  private IQueryKey key;
  /**
   * 数据提供者。
   */
  private IDataProvider dataProvider;
  
  /**
   * 不支持设置值。
   * @throws UnsupportedOperationException 调用时总是抛出该异常。
   */
  @Override
  public boolean setValue(IDataValue value, IMessageMonitor monitor) throws ProblemException {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public IDataValue getValue(IMessageMonitor monitor) throws ProblemException {
    // 检查位置是否正确
    try {
      checkPosition();
    } catch (ProblemException e) {
      // A bad position is reported, but the read still goes on to the provider.
      ProblemUtil.error(e.getProblem(), monitor);
    }
    
    try {
      IDataValue value = dataProvider.getValue(monitor);
      // A null provider value becomes a null value typed by the key; otherwise the provider's
      // type, value, kind and comparator are kept and only the name becomes the key's name.
      if (value == null)
        return context.getDataFactory().getNull(key.getName(), key.getType());
      else
        return context.getDataFactory().getCustom(
          key.getName(),
          value.getType(),
          value.getValue(),
          value.getKind(),
          value.getComparator()
        );
    } catch (ProblemException e) {
      ProblemUtil.error(e.getProblem(), monitor);
    }
    // Reached only after a provider problem was reported, so the caller gets null in that case.
    return null;
  }
  
  /**
   * 检查位置，当前位置不合法时引发异常。
   * @throws ProblemException 当前的位置不满足。
   */
  protected void checkPosition() throws ProblemException {
    // Only position -1 is rejected; every other position passes.
    if (parent.getPosition() == -1) {
      IProblem problem = ProblemUtil.createError(
        XData.PROBLEM_KIND_RESULT,
        720912,
        "当前结果集处于无效的位置，应在执行next或first之后再获取数据"
        ,parent, this);
      throw new ProblemException(problem);
    }
  }
  
  /**
   * 获取父节点。
   * @return 返回父节点。
   */
  public StructuredQueryResult<TContextData, TBlock> getParent() {
    return parent;
  }

  @Override
  public <TAdaptor> TAdaptor getAdaptor(Class<TAdaptor> clazz) {
    // No adaptor is offered for any class.
    return null;
  }
  
  @Override
  public String getTitle() {
    return key.getTitle();
  }

}
