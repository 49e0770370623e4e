package com.qihoo.jiagu.db;

/**
 * Current status of a task, table uploadInfo.
 */
public class UploadInfo {
	private String id;
	private String date;
	private Integer status;
	private String url;
	private Integer curSize;
	private String key;

	public UploadInfo(String id, String date, Integer status, String url, Integer curSize, String key) {
		this.id = id;
		this.date = date;
		this.status = status;
		this.url = url;
		this.curSize = curSize;
		this.key = key;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getCurSize() {
		return curSize;
	}

	public void setCurSize(Integer curSize) {
		this.curSize = curSize;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
