package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.INamable;
import com.cyvonia.xlib.ITypable;

/**
 * 公式函数接口
 *
 */
public interface IFormulaFunction extends ICallableDefine {

    /**
     * 获取分组
     */
    String getGroup();

    /**
     * 调用函数
     * @param parameters 参数序列
     * @param context 数据上下文
     * @param monitor 消息监视器
     * @return 返回值
     */
    IDataValue call(IDataValue[] parameters, IDataContext<?> context, IMessageMonitor monitor);

    /**
     * 获得返回类型
     * @return 返回类型
     */
    @Override
    int getResultType();

    /**
     * 获取结果类型
     * @param parameters 参数集合
     * @return 结果类型
     */
    int getResultType(IExpression[] parameters);

    /** 参数字段说明 */
    public interface IParameter extends INamable, ITypable {

        /** 常量：空参数序列 */
        public static final IParameter[] EMPTY_LIST = new IParameter[0];

        /** 获取参数标题 */
        String getTitle();

        /** 是否可以省略 */
        boolean canOmit();

        /** 是否表达式标识 */
        boolean isSign();

        /** 是否公式表达式 */
        boolean isExpr();

    }

}
