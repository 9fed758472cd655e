package com.norrotra.sxlxwx.utils;

/**
 * @说明:进行中接口
 */
public interface ProcessStatusListener{
	
	/**
	 * 是否继续运行
	 * @return
	 */
	boolean isContinueRun();
	
	/**
	 * 结束运行
	 */
	void endRun(Object returnData,boolean runSuccess);
	
}
