package com.qihoo.jiagu.db;

/**
 * Login info of one user, table loginInfo.
 */
public class Login {
	private String userName;
	private String password;
	private String token;
	private String auth;
	private Integer signFlag;
	private Integer pkgFlag;
	private String outputPath;

	public Login(String userName, String password, String token, String auth, Integer signFlag, Integer pkgFlag, String outputPath) {
		this.userName = userName;
		this.password = password;
		this.token = token;
		this.auth = auth;
		this.signFlag = signFlag;
		this.pkgFlag = pkgFlag;
		this.outputPath = outputPath;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}

	public Integer getSignFlag() {
		return signFlag;
	}

	public void setSignFlag(Integer signFlag) {
		this.signFlag = signFlag;
	}

	public Integer getPkgFlag() {
		return pkgFlag;
	}

	public void setPkgFlag(Integer pkgFlag) {
		this.pkgFlag = pkgFlag;
	}

	public String getOutputPath() {
		return outputPath;
	}

	public void setOutputPath(String outputPath) {
		this.outputPath = outputPath;
	}
}
