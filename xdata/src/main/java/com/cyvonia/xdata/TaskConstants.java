/*
 * String keys naming task kinds. Compile and initialize each have a general key plus step keys,
 * alongside network and result-build keys.
 */
package com.cyvonia.xdata;

/**
 * 
 *<p>Title: 任务类型常量定义</p> 
 */
public interface TaskConstants {
	
	//=======普通任务=======
	static final String TASK_COMPILE = "compile";
	/**
	 * Each value is a short lowercase key, distinct from every other key here.
	 */
	static final String TASK_COMPILE_REQUEST = "comp_request";
	static final String TASK_COMPILE_STATEMENT = "comp_statement";
	static final String TASK_INITIALIZE = "initialize";
	static final String TASK_INITIALIZE_BUILD = "init_build";
	static final String TASK_INITIALIZE_OPTIMIZE = "init_optimize";
	static final String TASK_NETWORK_PREPARE = "ntwk_prepare";
	static final String TASK_NETWORK_EXECUTE = "ntwk_execute";
	static final String TASK_RESULT_BUILD = "rslt_build";
	
}
