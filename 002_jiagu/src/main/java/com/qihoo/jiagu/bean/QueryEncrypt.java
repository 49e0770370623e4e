package com.qihoo.jiagu.bean;

/**
 * 加固结果查询信息
 */
public class QueryEncrypt {
	private String encryptStatus;
	private String processing;

	public void setEncryptStatus(String encryptStatus) {
		this.encryptStatus = encryptStatus;
	}

	public String getProcessing() {
		return processing;
	}

	public void setProcessing(String processing) {
		this.processing = processing;
	}
}
