package com.qihoo.jiagu.db;

/**
 * A channel of a user, table channelInfo.
 */
public class ChannelInfo {
	private String id;
	private String channelKey;
	private String channelName;
	private String channelValue;
	private String userName;
	private Integer curkey;

	public ChannelInfo(String id, String channelKey, String channelName, String channelValue, String userName, Integer curkey) {
		this.id = id;
		this.channelKey = channelKey;
		this.channelName = channelName;
		this.channelValue = channelValue;
		this.userName = userName;
		this.curkey = curkey;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getCurkey() {
		return curkey;
	}

	public void setCurkey(Integer curkey) {
		this.curkey = curkey;
	}
}
