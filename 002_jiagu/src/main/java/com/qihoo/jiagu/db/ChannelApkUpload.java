package com.qihoo.jiagu.db;

/**
 * Upload state of one channel package, table channelCache.
 */
public class ChannelApkUpload {
	private String id;
	private String date;
	private String name;
	private String apkId;
	private String channelKey;
	private String channelName;
	private String channelValue;
	private Integer status;
	private Integer curSize;
	private String url;
	private String key;
	private String fileMD5;
	private String signMD5;

	public ChannelApkUpload() {
	}

	public ChannelApkUpload(String id, String date, String name, String apkId, String channelKey, String channelName, String channelValue, Integer status, Integer curSize, String url, String key, String fileMD5, String signMD5) {
		this.id = id;
		this.date = date;
		this.name = name;
		this.apkId = apkId;
		this.channelKey = channelKey;
		this.channelName = channelName;
		this.channelValue = channelValue;
		this.status = status;
		this.curSize = curSize;
		this.url = url;
		this.key = key;
		this.fileMD5 = fileMD5;
		this.signMD5 = signMD5;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getApkId() {
		return apkId;
	}

	public void setApkId(String apkId) {
		this.apkId = apkId;
	}

	public String getChannelKey() {
		return channelKey;
	}

	public void setChannelKey(String channelKey) {
		this.channelKey = channelKey;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelValue() {
		return channelValue;
	}

	public void setChannelValue(String channelValue) {
		this.channelValue = channelValue;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getCurSize() {
		return curSize;
	}

	public void setCurSize(Integer curSize) {
		this.curSize = curSize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public String getSignMD5() {
		return signMD5;
	}

	public void setSignMD5(String signMD5) {
		this.signMD5 = signMD5;
	}
}
