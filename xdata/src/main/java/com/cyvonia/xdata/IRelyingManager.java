package com.cyvonia.xdata;

import java.util.Collection;
import java.util.List;

/**
 * 
 *<p>Title: 依赖管理器</p> 
 */
public interface IRelyingManager {
	
	/**
	 * 
	 * @return 获取依赖关系列表
	 */
	List<? extends IRelying<IRelyingSource,IRelyingTarget>> getRelyings();
	
	/**
	 * 添加依赖
	 * @param source 依赖源
	 * @param target 依赖目标
	 */
	void addRelying(IRelyingSource source, IRelyingTarget target);
	
	/**
	 * 添加依赖项
	 * @param source
	 * @param targets
	 */
	void addRelying(IRelyingSource source, Collection<? extends IRelyingTarget> targets);
	
	/**
	 * 移除指定的依赖定义
	 * @param source 依赖源
	 * @param target 依赖目标
	 * @return 如果移除成功则，返回被移除的依赖定义
	 */
	IRelying<? extends IRelyingSource, ? extends IRelyingTarget> removeRelying(IRelyingSource source, IRelyingTarget target);

	/**
	 * 检测是否存在某个依赖关系
	 * @param source 依赖源
	 * @param target 依赖目标
	 * @return 如果存在则，返回true
	 */
	boolean hasRelying(IRelyingSource source, IRelyingTarget target);
	
	/**
	 * 查找指定依赖源的第一个依赖对象
	 * @param source 依赖源标识 
	 * @return 依赖定义
	 */
	IRelying<IRelyingSource,IRelyingTarget> findFirstRelyingTarget(IRelyingSource source);
	
	/**
	 * 反向查找依赖定义
	 * @param target 依赖对象
	 * @return 依赖定义
	 */
	IRelying<IRelyingSource,IRelyingTarget> findFirstRelyingSource(IRelyingTarget target);
	
	/**
	 * 收集某个依赖项的所有依赖项
	 * @param source
	 * @param results
	 */
	void collectRelyingTarget(IRelyingSource source, List<IRelying<IRelyingSource,IRelyingTarget>> results);
	
	/**
	 * 收集待检测的依赖项
	 * @param target
	 * @param results
	 */
	void collectRelyingSource(IRelyingTarget target, List<IRelying<IRelyingSource,IRelyingTarget>> results);
	
}
