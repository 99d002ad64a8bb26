package com.cyvonia.xdata;

/**
 * 访问信息接口
 *
 */
public interface IAccessInfo {

    /**
     * 获取真实数据ID
     */
    public String getRealID();

    /**
     * 获取键值
     */
    public IDataValue[] getKeyValues();

    /**
     * 是否有条件
     */
    public boolean isConditional();

    /**
     * 设置是否有条件
     * @param conditional 是否有条件
     */
    public void setConditional(boolean conditional);

    /**
     * 是否已经满足
     */
    public boolean isSatisfied();

    /**
     * 设置是否已经满足
     * @param satisfied 是否已经满足
     */
    public void setSatisfied(boolean satisfied);

}
