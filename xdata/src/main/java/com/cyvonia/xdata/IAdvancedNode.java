package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;

/**
 * 高级节点（针对查询树和网络的扩展）接口
 *
 */
public interface IAdvancedNode extends IFormulaNode {

    /**
     * 获取所属查询区域
     * @param container 查询区域容器
     * @param context 编译上下文
     * @param monitor 消息监视器
     * @return 高级查询区
     */
    <TContextData> IQueryRegion getBelongingRegion(IQueryRegionContainer container,
            ICompileContext<TContextData> context, IMessageMonitor monitor);

}
