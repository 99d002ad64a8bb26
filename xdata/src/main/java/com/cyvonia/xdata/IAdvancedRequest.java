package com.cyvonia.xdata;

/**
 * 高级访问要求接口
 *
 */
public interface IAdvancedRequest extends IQueryRequest {

    /**
     * 获取查询语句序列
     * @return 序列
     */
    IAdvancedStatement[] getStatements();

    /**
     * 放置查询区域结果
     * @param region 查询区域
     * @param result 查询结果
     * @return 是否成功放置
     */
    boolean putRegionResult(IQueryRegion region, IQueryResult result);

    /**
     * 获取查询区域结果
     * @param region 查询区域
     * @return 查询结果
     */
    IQueryResult getRegionResult(IQueryRegion region);

}
