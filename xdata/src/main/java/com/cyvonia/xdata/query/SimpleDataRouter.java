/*
 * Tracks, per data category ID, how strongly the category is provided and how often it is
 * requested, and answers questions about both by combining its own map with an optional parent
 * router. provide and request create an entry on first use and only raise its counts and strength
 * until reset empties the map. Status queries keep the larger of the local and parent values,
 * count queries add them, and isSatified needs this router and every ancestor to agree.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IDataRouter;
import com.cyvonia.xdata.XData;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的数据路由器。
 * <p>查询状态时会同时考虑上级（parent）路由器。
 */
public class SimpleDataRouter implements IDataRouter {
  /**
   * 单个数据分类对应的状态。
   */
  protected static class DataFocus {
    /**
     * strong is the merged provide strength, where 100 or more counts as strong. provide and
     * request count calls, and needNative is set by a request of kind ACCESS_KIND_NATIVE.
     */
    public int strong;
    public int provide;
    public int request;
    public boolean needNative;
    
    public DataFocus() {
      strong = 0;
      provide = 0;
      request = 0;
    }

    /**
     * {@link Object#clone()}。
     * @return 返回构造后的clone对象。
     * @throws CloneNotSupportedException 如果执行报错，则会产生异常。
     */
    @Override
    public DataFocus clone() throws CloneNotSupportedException {
      // Builds the copy directly instead of calling super.clone, so it never throws
      // CloneNotSupportedException.
      DataFocus f = new DataFocus();
      f.strong = strong;
      f.provide = provide;
      f.request = request;
      f.needNative = needNative;
      return f;
    }
  }
  /**
   * 数据焦点表。
   */
  private Map<String, DataFocus> focusMap;
  /**
   * Optional; when set, the status, count and satisfaction queries also ask it, so chained routers
   * combine upward.
   */
  private IDataRouter parent;
  
  /**
   * 构造函数。
   */
  public SimpleDataRouter() {
    focusMap = new HashMap<String, DataFocus>();
  }
  
  @Override
  public IDataRouter getParent() {
    return parent;
  }

  @Override
  public void setParent(IDataRouter parent) {
    this.parent = parent;
  }
  
  /**
   * 获取是否具备数据提供条件的强度。
   * @param dataID 数据分类ID。
   * @return 返回强度状态：0 无，1 弱，2 强。
   */
  @Override
  public int getProvideStatus(String dataID) {
    int status = internalGetProvideStatus(dataID);
    // The parent is asked only while the local status is not COMPLETE; the larger of the two is
    // kept.
    if (parent != null && status != IDataRouter.PROVIDE_STATUS_COMPLETE)
      status = Math.max(status, parent.getProvideStatus(dataID));
    
    return status;
  }
  /**
   * 获取是否具备数据提供条件的强度。
   * @param dataID 数据分类ID。
   * @return 返回强度状态。
   * @see #getProvideStatus(String)
   */
  protected int internalGetProvideStatus(String dataID) {
    DataFocus focus = focusMap.get(dataID);
    // An entry that exists only because of requests has strength 0 and reports NONE.
    if (focus == null || focus.strong == 0)
      return IDataRouter.PROVIDE_STATUS_NONE;

    return focus.strong >= IDataRouter.COMPLETE_STRONG ? IDataRouter.PROVIDE_STATUS_COMPLETE : IDataRouter.PROVIDE_STATUS_CONDITINAL;
  }
  
  @Override
  public int getProvideCount(String dataID) {
    DataFocus focus =  focusMap.get(dataID);
    int count = focus != null ? focus.provide : 0;
    
    // Counts add up along the parent chain: 2 provides here and 3 in the parent give 5.
    return parent != null ? count + parent.getProvideCount(dataID) : count;
  }
  
  @Override
  public boolean isSatified(String dataID) {
    // The parent is asked only after the local test passes, so an ID unknown here is never
    // satisfied, whatever the parent holds.
    if (!internalIsSatified(dataID))
      return false;
    
    return parent != null ? parent.isSatified(dataID) : true;
  }

  /**
   * 是否已达成所有请求。
   * @return {@link #isSatified(String)} 返回是否已达成。
   */
  protected boolean internalIsSatified(String dataID) {
    DataFocus focus = focusMap.get(dataID);
    if (focus == null)
      return false;
    
    // 未发生需求，或者强提供已满足需求
    if (focus.request == 0 || focus.strong >= IDataRouter.COMPLETE_STRONG) {
      // 需要原始态时不视为满足
      return !focus.needNative;
    }
    
    return false;
  }
  
  @Override
  public int getRequestStatus(String dataID) {
    int status = internalGetRequestStatus(dataID);
    // Same walk as the provide status, with 2 as the level that stops it.
    if (parent != null && status != 2)
      status = Math.max(status, parent.getRequestStatus(dataID));
    
    return status;
  }
  /**
   * 获取是否发生了数据请求的强度。
   * @param dataID 数据分类ID。
   * @return 返回强度状态：0 无，1 弱，2 强。
   */
  protected int internalGetRequestStatus(String dataID) {
    DataFocus focus = focusMap.get(dataID);
    // Once requested, the level depends on provide strength: completely provided gives 2, anything
    // else gives 1.
    if (focus == null || focus.request == 0)
      return 0;
    else if (focus.strong >= IDataRouter.COMPLETE_STRONG)
      return 2;
    else
      return 1;
  }
  
  @Override
  public boolean hasRequest(String dataID) {
    DataFocus focus = focusMap.get(dataID);
    // Only this router's own map is consulted, not the parent.
    if (focus == null || focus.request <= 0)
      return false;
    
    return true;
  }
  
  /**
   * 获取或者新建数据焦点。
   * @param dataID 数据实体分类ID。
   * @return 返回数据焦点。相同的分类ID对应同一个焦点。
   */
  protected DataFocus getOrCreateFocus(String dataID) {
    DataFocus focus = focusMap.get(dataID);
    if (focus == null) {
      focus = new DataFocus();
      focusMap.put(dataID, focus);
    }
    
    return focus;
  }
  
  @Override
  public void provide(String dataID, int strong, Object provider) {
    DataFocus focus = getOrCreateFocus(dataID);
    // 可重复提供
    focus.provide++;
    // fixStrong by default keeps the highest strength seen: provides of 30 then 10 leave 30. The
    // provider argument is not stored.
    focus.strong = fixStrong(focus.strong, strong);
  }
  
  /**
   * 修复强度（合并强度）。
   * @param oldStrong 旧的强度。
   * @param newStrong 新的强度。
   * @return 修复以后的强度。
   */
  protected int fixStrong(int oldStrong, int newStrong) {
    // Override point for other merge rules; the result is stored as the new strength.
    return Math.max(oldStrong, newStrong);
  }

  @Override
  public void request(String dataID, int kind, Object requester) {
    DataFocus focus = getOrCreateFocus(dataID);
    // 可重复请求
    focus.request++;
    
    // 请求原始态时，标记需要原始提供
    if (kind == XData.ACCESS_KIND_NATIVE)
      focus.needNative = true;
  }

  @Override
  public void reset() {
    focusMap.clear();
  }

  @Override
  public void dispose() {
    // The null check lets dispose run twice; afterwards isDisposed reports true.
    if (focusMap != null)
      focusMap.clear();
    
    focusMap = null;
    parent = null;
  }

  public boolean isDisposed() {
    if (focusMap == null)
      return true;
    
    return false;
  }

}
