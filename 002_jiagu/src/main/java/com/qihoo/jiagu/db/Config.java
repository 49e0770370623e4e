package com.qihoo.jiagu.db;

/**
 * Login settings, table config: remember password, auto login and the last user.
 */
public class Config {
	private Integer id;
	private Integer savePassword;
	private Integer autoLogin;
	private String userName;

	public Config(Integer id, Integer savePassword, Integer autoLogin, String userName) {
		this.id = id;
		this.savePassword = savePassword;
		this.autoLogin = autoLogin;
		this.userName = userName;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getSavePassword() {
		return savePassword;
	}

	public void setSavePassword(Integer savePassword) {
		this.savePassword = savePassword;
	}

	public Integer getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(Integer autoLogin) {
		this.autoLogin = autoLogin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
