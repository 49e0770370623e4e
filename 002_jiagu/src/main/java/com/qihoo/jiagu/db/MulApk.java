package com.qihoo.jiagu.db;

/**
 * One channel package of an apk, table mulapk.
 */
public class MulApk {
	private String id;
	private String date;
	private String apkId;
	private String channelID;
	private Integer status;
	private String name;

	public MulApk() {
	}

	public MulApk(String id, String date, String apkId, String channelID, Integer status, String name) {
		this.id = id;
		this.date = date;
		this.apkId = apkId;
		this.channelID = channelID;
		this.status = status;
		this.name = name;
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

	public String getApkId() {
		return apkId;
	}

	public void setApkId(String apkId) {
		this.apkId = apkId;
	}

	public String getChannelID() {
		return channelID;
	}

	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
