package com.norrotra.sxlxwx.utils;

/**
 * @说明: 下载状态类
 */
public interface DownloadStatusListener extends Runnable{
	/**
	 * 下载正常
	 */
	int DOWNLOAD_STATUS=0;
	/**
	 * 暂停下载
	 */
	int PAUSE_STATUS=1;
	/**
	 * 取消下载
	 */
	int CANCEL_STATUS=2;
	/**
	 * 下载完成
	 */
	int DOWNLOAD_SUCCESS=3;
	/**
	 * 下载异常
	 */
	int DOWNLOAD_ERROR=4;
	/**
	 * 获取任务状态，下载、暂停 or 取消
	 */
	int getTaskStatus();
	
	/**
	 * 设置任务状态，下载 or 暂停 or 取消
	 */
	void setTashStatus(int taskStatus);
	
	/**
	 * 暂停下载
	 */
	void pause();
	
	/**
	 * 取消下载
	 */
	void cancel();
	
	/**
	 * 继续下载
	 */
	void continueDownload();
	
	/**
	 * 开始下载
	 */
	void beginDownload(String fileName);
	
	/**
	 * 下载成功
	 */
	void downloadSuccess(String fileName);
	
	/**
	 * 下载异常
	 */
	void downloadError(Exception ex);
	
	/**
	 * 下载状态临界点
	 */
	boolean downloadStatusChange(double completionRate);
	
	/**
	 * 结束下载
	 */
	void endDownload(Object returnData,boolean runSuccess);
	
}
