package com.qihoo.jiagu.db;

/**
 * One log line of a task, table logInfo.
 */
public class Log {
	private Integer id;
	private String TID;
	private String date;
	private String content;
	private Integer level;

	public Log(Integer id, String TID, String date, String content, Integer level) {
		this.id = id;
		this.TID = TID;
		this.date = date;
		this.content = content;
		this.level = level;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTID() {
		return TID;
	}

	public void setTID(String TID) {
		this.TID = TID;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}
}
