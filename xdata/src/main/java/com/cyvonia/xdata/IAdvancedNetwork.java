package com.cyvonia.xdata;

/**
 * 高级访问网络接口
 *
 */
public interface IAdvancedNetwork<TContextData> extends IQueryNetwork<TContextData> {

    /**
     * 获取结果
     * @param region 查询区域
     * @param context 上下文
     * @param monitor 监视器
     * @return 查询结果
     */
    IQueryResult getResult(IQueryRegion region, IQueryContext<TContextData> context, IQueryMonitor monitor);

}
