package com.qihoo.jiagu.multipkg;

/**
 * 多渠道打包回调. filename is the name of the channel package file.
 */
public abstract class BasemutiPkgCallback {

	public abstract void onSuccess(String taskId, String filename);

	public abstract void onFailure(String taskId, String filename, String msg);
}
