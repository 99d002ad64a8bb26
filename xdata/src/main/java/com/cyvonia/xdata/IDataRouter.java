package com.cyvonia.xdata;

import com.cyvonia.xlib.IDisposable;

/**
 * 数据路由器接口
 *
 */
public interface IDataRouter extends IDisposable {

    /** 完全支持强度 */
    public static final int COMPLETE_STRONG = 100;

    /** 条件支持强度 */
    public static final int CONDITINAL_STRONG = 1;

    /** 提供者状态：没有提供数据 */
    public static final int PROVIDE_STATUS_NONE = 0x0000;

    /** 提供者状态：提供条件性数据 */
    public static final int PROVIDE_STATUS_CONDITINAL = 0x0001;

    /** 提供者状态：提供完全的数据 */
    public static final int PROVIDE_STATUS_COMPLETE = 0x0002;

    /**
     * 提供者声明
     * @param name 名称
     * @param strong 提供方强度
     * @param provider 提供方对象
     */
    void provide(String name, int strong, Object provider);

    /**
     * 请求者声明
     * @param name 名称
     * @param weak 请求方强度
     * @param request 请求方对象
     */
    void request(String name, int weak, Object request);

    /**
     * 获取提供者状态
     * @param name 名称
     * @return 提供者状态(PROVIDE_STATUS_)
     */
    int getProvideStatus(String name);

    /**
     * 获取提供者对象数量
     * @param name 名称
     * @return 提供者数量
     */
    int getProvideCount(String name);

    /**
     * 是否已经被请求
     * @param name 名称
     * @return 是否已经被请求
     */
    boolean hasRequest(String name);

    /**
     * 获取请求方状态
     * @param name 名称
     * @return 请求方状态
     */
    int getRequestStatus(String name);

    /**
     * 是否已经得到满足
     * @param name 名称
     * @return 是否已经得到满足
     */
    boolean isSatified(String name);

    /**
     * 复位
     */
    void reset();

    /**
     * 获取父路由器
     * @return 父路由器
     */
    IDataRouter getParent();

    /**
     * 设置父路由器
     * @param parent 父路由器
     */
    void setParent(IDataRouter parent);

}
