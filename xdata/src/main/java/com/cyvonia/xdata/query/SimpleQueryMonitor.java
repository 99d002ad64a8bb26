/*
 * Query monitor that prints through the three streams given to the mixed monitor base and sends
 * every sub-task's messages to itself.
 */
package com.cyvonia.xdata.query;

import com.cyvonia.xdata.IQueryMonitor;
import com.cyvonia.xdata.XData;
import com.cyvonia.xlib.track.AbstractMixedMonitor;
import com.cyvonia.xlib.track.TaskNode;

import java.io.PrintStream;

/**
 * 简单的查询监视器的实现。
 */
public class SimpleQueryMonitor extends AbstractMixedMonitor<IQueryMonitor> implements IQueryMonitor {
  /**
   * 构造函数。
   * @param normalOut 普通消息的输出
   * @param errorOut 错误消息的输出
   * @param trackOut 追踪消息的输出
   */
  public SimpleQueryMonitor(PrintStream normalOut, PrintStream errorOut, PrintStream trackOut) {
    super(normalOut, errorOut, trackOut);
  }

  @Override
  protected IQueryMonitor getSubTaskMonitor(TaskNode subTask) {
    // 子任务的消息也汇报到当前监视器上。
    return this;
  }

  /**
   * Progress is printed only while XData.DEBUG is on.
   */
  protected boolean isPrintProgress() {
    return XData.DEBUG;
  }

}
