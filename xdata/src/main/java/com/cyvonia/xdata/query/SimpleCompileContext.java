/*
 * Keeps the mutable state of one compile pass: a record of warnings and errors, a stack of open
 * query blocks with the conditions entered inside each, and queues of formula sources and
 * installers waiting to be compiled. Its collections come from the collection pool of a per-domain
 * PerformanceOptimizer, and dispose hands the lists back, so the context must not be used after
 * dispose. Every change to the block stack or condition nesting bumps statusVersion, so a caller
 * that saved an older version can tell its cached state is stale. Problems go to an optional
 * monitor, whose answer becomes the reporter's return value.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.ICompileContext;
import com.cyvonia.xdata.ICompileProblem;
import com.cyvonia.xdata.IConditionExpression;
import com.cyvonia.xdata.IDataDefineProvider;
import com.cyvonia.xdata.IDataFactory;
import com.cyvonia.xdata.IFormulaInstaller;
import com.cyvonia.xdata.IFormulaNodeProvider;
import com.cyvonia.xdata.IFormulaSource;
import com.cyvonia.xdata.IQueryBlock;
import com.cyvonia.xdata.IQueryStatement;
import com.cyvonia.xdata.XData;
import com.cyvonia.xdata.query.define.SimpleQueryStatement;
import com.cyvonia.xlib.IDisposable;
import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.perfor.IPerformanceOptimizer;

import java.util.List;
import java.util.Queue;

/**
 * 简单编译上下文的实现。
 */
public class SimpleCompileContext<TContextData> implements ICompileContext<TContextData> {
  /**
   * 构造函数。
   * @param domain 域名。
   */
  public SimpleCompileContext(String domain) {
    this.domain = domain;
    this.perforOptimizer = new PerformanceOptimizer(domain);
    // All four collections come from the pool of the optimizer created on the line above, so the
    // optimizer has to exist first.
    this.problems = perforOptimizer.getCollectionPool().<ICompileProblem>getList(true);
    this.blockStack = perforOptimizer.getCollectionPool().<BlockData>getList(true);
    this.formulaQueue = perforOptimizer.getCollectionPool().<IFormulaSource>getQueue(0);
    this.installerQueue = perforOptimizer.getCollectionPool().<IFormulaInstaller>getQueue(0);
    this.errorCount = 0;
    this.warningCount = 0;
    this.statusVersion = 0;
    
    // These hooks run inside the base constructor, before any subclass field initializers, so an
    // override must not rely on subclass fields; a null result leaves the provider unset.
    setDefineProvider(createDefineProvider());
    setFormulaNodeProvider(createFormulaNodeProvider());
  }

  /**
   * 域名。
   */
  private final String domain;
  /**
   * 上下文数据。
   */
  private TContextData contextData;
  /**
   * 定义提供者。
   */
  private IDataDefineProvider<TContextData> defineProvider;
  /**
   * 公式节点的提供者。
   */
  private IFormulaNodeProvider<TContextData> formulaNodeProvider;
  /**
   * 问题的列表。
   */
  private List<ICompileProblem> problems;
  /**
   * 第一个错误。
   */
  private ICompileProblem firstError;
  /**
   * 错误计数。
   */
  private int errorCount;
  /**
   * 警告计数。
   */
  private int warningCount;
  /**
   * 块堆栈。
   */
  private List<BlockData> blockStack;
  /**
   * 公式的列表。
   */
  private Queue<IFormulaSource> formulaQueue;
  /**
   * 安装器的列表。
   */
  private Queue<IFormulaInstaller> installerQueue;
  /**
   * 消息监视器。负责转发所有消息。
   */
  private IMessageMonitor monitor;
  /**
   * 性能优化器。
   */
  private IPerformanceOptimizer perforOptimizer;
  /**
   * 数据工厂，由系统自动获取。
   */
  private IDataFactory dataFactory;
  /**
   * 状态版本，用于来判定是否已经过期。
   */
  private long statusVersion;
  
  @Override
  public String getDomain() {
    return domain;
  }
  
  /**
   * 创建默认的类型定义提供者。
   * @return 返回默认的类型定义提供者。如果返回空，将不设置类型定义提供者。
   */
  protected IDataDefineProvider<TContextData> createDefineProvider() {
    return null;
  }
  
  /**
   * 创建默认的公式节点供应者。
   * @return 公式提供者。
   */
  protected IFormulaNodeProvider<TContextData> createFormulaNodeProvider() {
    return null;
  }

  @Override
  public boolean warn(ICompileProblem problem) {
    problems.add(problem);
    warningCount++;
    // With no monitor the report counts as accepted (true); otherwise the monitor's answer is
    // returned.
    return monitor != null ? monitor.warn(problem) : true;
  }
  @Override
  public boolean error(ICompileProblem problem) {
    problems.add(problem);
    // Only the earliest error is kept here; later ones are reachable only through the problems
    // list.
    if (firstError == null)
      firstError = problem;
    errorCount++;
    return monitor != null ? monitor.error(problem) : true;
  }

  @Override
  public boolean hasCompileError() {
    // Only errors count; any number of warnings still gives false.
    if (errorCount > 0)
      return true;
    
    return false;
  }

  @Override
  public IDataDefineProvider<TContextData> getDefineProvider() {
    return defineProvider;
  }

  @Override
  public void setDefineProvider(IDataDefineProvider<TContextData> defineProvider) {
    this.defineProvider = defineProvider;
  }

  @Override
  public void setMonitor(IMessageMonitor monitor) {
    this.monitor = monitor;
  }

  @Override
  public void clear() {
    reset(true);
  }
  
  /**
   * 清理中间状态信息，并可选地清理问题信息。
   * @param clearProblems 是否同时清理问题。
   */
  @Override
  public void reset(boolean clearProblems) {
    // The version restarts at zero, so a version saved before a reset can equal a later one after
    // the same number of new changes.
    statusVersion = 0;
    
    // Each block returns its condition list to the pool before the stack is emptied; the
    // collections themselves stay owned, so the context can be reused.
    for (BlockData bd : blockStack)
      bd.dispose();
    blockStack.clear();
    formulaQueue.clear();
    installerQueue.clear();
    // With false, the problem record and counters survive while block and formula state is
    // dropped.
    if (clearProblems) {
      errorCount = 0;
      warningCount = 0;
      firstError = null;
      problems.clear();
    }
  }
  
  @Override
  public int getErrorCount() {
    return errorCount;
  }
  @Override
  public int getWarningCount() {
    return warningCount;
  }
  
  @Override
  public IQueryStatement newQueryStatement(String name, String title) {
    // The statement gets this context's optimizer, so its pooled collections come from the same
    // pool.
    return new SimpleQueryStatement(name, title, getPerformanceOptimizer());
  }

  /**
   * 创建编译块数据。
   * @param block 编译块。
   * @return 编译块数据。
   */
  protected BlockData createBlockData(IQueryBlock block) {
    // Subclasses can override this to attach more per-block state; the returned object is what
    // enterCondition and exitCondition work on.
    return new BlockData(block);
  }
  
  @Override
  public void beginCompileBlock(IQueryBlock block) {
    BlockData bd = createBlockData(block);
    blockStack.add(bd);
    invalidStatus();
  }
  
  @Override
  public void endCompileBlock(IQueryBlock block) {
    // Pops from the top until the given block itself has been popped, so closing an outer block
    // also closes inner ones left open. Example: stack [A, B, C] and endCompileBlock(A) pops C, B,
    // then A. If the block is not on the stack, the loop ends when last drops below zero, which
    // empties the whole stack.
    int last = blockStack.size() - 1;
    // An empty stack raises IllegalAccessError, which is an Error and not an Exception.
    if (last == -1)
      throw new IllegalAccessError("无法推出编译块（查询块），因为当前没有编译块。");
    
    BlockData bd;
    do {
      bd = blockStack.get(last);
      blockStack.remove(last);
      bd.dispose();
      
      last--;
    } while (bd.block != block && last >= 0);
    
    invalidStatus();
  }

  @Override
  public IQueryBlock getCurrentBlock() {
    // Gives null when no block is open, while getCurrentBlockData throws in that case.
    return blockStack.size() != 0 ? blockStack.get(blockStack.size() - 1).block : null;
  }
  
  /**
   * 获取当前的编译块数据对象。
   * @return 编译块数据对象。
   */
  protected BlockData getCurrentBlockData() {
    int last = blockStack.size() - 1;
    if (last == -1)
      throw new IllegalAccessError("无法获取当前编译块，因为当前没有编译块（查询块）。");
    
    return blockStack.get(last);
  }
  
  @Override
  public void enterCondition(IConditionExpression condition) {
    // The version is bumped before the lookup, so it still rises when no block is open and the
    // lookup throws.
    invalidStatus();
    getCurrentBlockData().enterCondition(condition);
  }

  @Override
  public void exitCondition(IConditionExpression condition) {
    invalidStatus();
    getCurrentBlockData().exitCondition(condition);
  }

  @Override
  public IConditionExpression getCurrentConditions() {
    // Throws when no block is open; returns null when the current block has no conditions.
    return getCurrentBlockData().getCurrentCondition();
  }

  @Override
  public long getStatusVersion() {
    return statusVersion;
  }

  @Override
  public void invalidStatus() {
    statusVersion ++;
  }

  @Override
  public TContextData getContextData() {
    return contextData;
  }

  @Override
  public void setContextData(TContextData contextData) {
    this.contextData = contextData;
  }

  @Override
  public ICompileProblem getFirstCompileError() {
    return firstError;
  }

  @Override
  public List<ICompileProblem> getProblems() {
    return problems;
  }

  @Override
  public IFormulaNodeProvider<TContextData> getFormulaNodeProvider() {
    return formulaNodeProvider;
  }

  @Override
  public void setFormulaNodeProvider(IFormulaNodeProvider<TContextData> provider) {
    this.formulaNodeProvider = provider;
  }

  @Override
  public Queue<IFormulaSource> getCompilingFormulas() {
    return formulaQueue;
  }

  @Override
  public Queue<IFormulaInstaller> getCompilingInstallers() {
    return installerQueue;
  }
  
  @Override
  public IPerformanceOptimizer getPerformanceOptimizer() {
    return perforOptimizer;
  }

  @Override
  public IDataFactory getDataFactory() {
    // Looked up from XData by domain on the first call and cached for later calls.
    if (dataFactory == null)
      dataFactory = XData.getDataFactory(getDomain());
    
    return dataFactory;
  }

  @Override
  public void dispose() {
    // perforOptimizer is nulled at the end, so a second dispose skips the pool returns, while the
    // field clearing below runs on every call.
    if (!isDisposed()) {
      problems.clear();
      for (BlockData bd : blockStack)
        bd.dispose();
      blockStack.clear();
      formulaQueue.clear();
      installerQueue.clear();
      
      // The lists go back to the pool here; the pool takes no queues back.
      perforOptimizer.getCollectionPool().putList(problems, true);
      perforOptimizer.getCollectionPool().putList(blockStack, true);
    }
    
    errorCount = 0;
    warningCount = 0;
    contextData = null;
    defineProvider = null;
    formulaNodeProvider = null;
    problems = null;
    firstError = null;
    blockStack = null;
    formulaQueue = null;
    installerQueue = null;
    monitor = null;
    perforOptimizer = null;
  }
  
  public boolean isDisposed() {
    // Disposal is marked only by the optimizer reference, which only dispose clears.
    if (perforOptimizer == null)
      return true;
    return false;
  }
  /**
   * 编译块数据。
   */
  protected class BlockData implements IDisposable {
    public BlockData(IQueryBlock block) {
      this.block = block;
    }
    
    public final IQueryBlock block;
    /**
     * The list is taken from the outer context's pool when the first condition is entered;
     * combinedConditionBuffer caches the AND of its entries.
     */
    List<IConditionExpression> conditions;
    private IConditionExpression combinedConditionBuffer;
    
    /**
     * 添加一个条件。
     * @param condition 条件。
     */
    public void enterCondition(IConditionExpression condition) {
      if (conditions == null)
        conditions = perforOptimizer.getCollectionPool().<IConditionExpression>getList(true);
      
      conditions.add(condition);
      // A cached combination is extended, not dropped, so it stays equal to the AND of the whole
      // list in order.
      if (combinedConditionBuffer != null)
        combinedConditionBuffer = combinedConditionBuffer.and(condition);
    }
    /**
     * 退出条件。
     * @param condition 要退出的条件。
     */
    public void exitCondition(IConditionExpression condition) {
      if (conditions == null)
        return;
      
      // Searches from the top for the same instance (identity, not equals) and removes it with
      // every condition entered after it. Example: [a, b, c] and exit(b) finds i = 1, removes c
      // then b, leaving [a]. If the condition is not found, the whole list is cleared.
      int i = conditions.size() - 1;
      while (i >= 0 && conditions.get(i) != condition)
        i--;
      
      if (i >= 0) {
        for (int j = conditions.size() - 1; j >= i; j--)
          conditions.remove(j);
      } else {
        conditions.clear();
      }
      
      // The cache is dropped rather than rebuilt; getCurrentCondition rebuilds it when asked.
      combinedConditionBuffer = null;
    }
    /**
     * 获取当前条件。
     * @return 返回当前的条件。
     */
    public IConditionExpression getCurrentCondition() {
      // Combines left to right, so [a, b, c] gives a.and(b).and(c). An empty list leaves the
      // buffer null, so the method returns null and repeats the scan on each call until a
      // condition is entered.
      if (combinedConditionBuffer == null && conditions != null) {
        IConditionExpression ce = null;
        for (int i = 0; i < conditions.size(); i++) {
          if (ce == null)
            ce = conditions.get(i);
          else
            ce = ce.and(conditions.get(i));
        }
        combinedConditionBuffer = ce;
      }
      return combinedConditionBuffer;
    }
    
    @Override
    public void dispose() {
      // Uses the outer context's optimizer, so it has to run before the context clears that
      // reference; reset and dispose both dispose blocks first.
      if (conditions != null) {
        conditions.clear();
        perforOptimizer.getCollectionPool().putList(conditions, true);
        conditions = null;
      }
    }
    
    public boolean isDisposed() {
      return false;
    }
  }
}
