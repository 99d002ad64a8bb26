package com.cyvonia.xdata;

import com.cyvonia.xlib.IMessageMonitor;
import com.cyvonia.xlib.problem.ProblemException;

/**
 * 可计算接口
 *
 */
public interface IComputable {

    /** 是否静态计算 */
    public boolean isStatic();

    /** 是否等于另一个可计算对象 */
    public boolean equals(IComputable other);

    /** 执行计算 */
    <TContextData> IDataValue compute(IDataContext<TContextData> context, IMessageMonitor monitor) throws ProblemException;

}
