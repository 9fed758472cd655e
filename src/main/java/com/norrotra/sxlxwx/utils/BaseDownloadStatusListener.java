/*
 * Keeps a download task's status and lets a controlling thread pause, resume or cancel a worker
 * thread that calls downloadStatusChange at each checkpoint. pause, continueDownload and cancel
 * change taskStatus under the object's monitor. The worker blocks inside downloadStatusChange
 * while the task is paused and is woken by notify when the task is resumed or cancelled.
 * beginDownload must run before endDownload, because endDownload uses the stored file name to
 * delete the partial file on cancel before it dispatches to cancelAfterRun, downloadSuccess or
 * downloadError.
 */
package com.norrotra.sxlxwx.utils;

import java.io.File;

/**
 * @说明: 下载状态类
 */
public abstract class BaseDownloadStatusListener implements DownloadStatusListener{
	/**
	 * 任务状态
	 */
	int taskStatus;
	/**
	 * 下载文件名
	 */
	String fileName;
	
	/**
	 * 获取任务状态，下载、暂停 or 取消
	 */
	@Override
	public int getTaskStatus() {
		return taskStatus;
	}
	
	/**
	 * 设置任务状态，下载 or 暂停 or 取消
	 */
	@Override
	public void setTashStatus(int taskStatus){
		this.taskStatus=taskStatus;
	}
	
	/**
	 * 暂停下载
	 */
	@Override
	public synchronized void pause() {
		this.taskStatus=PAUSE_STATUS;
	}
	
	/**
	 * 取消下载
	 */
	@Override
	public synchronized void cancel() {
		int oldTaskStatus=taskStatus;
		this.taskStatus=CANCEL_STATUS;
		// Only a paused task has a worker waiting on this monitor, so notify is sent only when
		// leaving PAUSE_STATUS; a worker released this way gets true from its current
		// downloadStatusChange call and false at its next checkpoint.
		if(oldTaskStatus==PAUSE_STATUS){
			notify();
		}
	}
	
	/**
	 * 继续下载
	 */
	@Override
	public synchronized void continueDownload() {
		int oldTaskStatus=taskStatus;
		this.taskStatus=DOWNLOAD_STATUS;
		if(oldTaskStatus==PAUSE_STATUS){
			notify();
		}
	}
	
	
	/**
	 * 下载临界点
	 */
	@Override
	public synchronized boolean downloadStatusChange(double completionRate){
		// Returns false only when the status is CANCEL_STATUS on entry; DOWNLOAD_STATUS or any
		// other value returns true at once.
		boolean currReturn=true;
		if(taskStatus==PAUSE_STATUS){
			try {
				// Waits until continued or cancelled, not just until any wake-up.
				while(taskStatus==PAUSE_STATUS) wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				throw new NullPointerException(e.toString());
			}
		}else if(taskStatus==CANCEL_STATUS){
			currReturn=false;	
		}
		return currReturn;
	}
	
	/**
	 * 开始下载
	 */
	@Override
	public void beginDownload(String fileName){
		this.fileName=fileName;
	}
	
	/**
	 * 下载成功
	 */
	@Override
	public void downloadSuccess(String fileName) {
		taskStatus=DOWNLOAD_SUCCESS;
	}
	
	/**
	 * 下载异常
	 */
	@Override
	public void downloadError(Exception ex) {
		taskStatus=DOWNLOAD_ERROR;
	}
	
	/**
	 * 结束下载
	 */
	@Override
	public void endDownload(Object returnData,boolean runSuccess){
		// Cancellation takes precedence over runSuccess: the file named in beginDownload is
		// removed and neither success nor error is reported.
		if(taskStatus==CANCEL_STATUS){
			File file=new File(fileName);
			if(file.exists()){
				file.delete();
			}
			cancelAfterRun();
		}else if(runSuccess){
			// returnData+"" turns a null result into the text "null".
			downloadSuccess(returnData+"");
		}else{
			// On failure returnData must be an Exception, or the cast throws ClassCastException.
			downloadError((Exception)returnData);
		}
	}
	
	
	//设置参数
	public abstract void setProperty(Object... parameters);
	
	public abstract void cancelAfterRun();
	
	public abstract int getCompletionRate();
	
}
