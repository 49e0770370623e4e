/*
 * Plain data holder for one row of the SignInfo table, filled and read by SignInfoDao. Apart from
 * accessors, it offers a comparison by keystore MD5 and a text dump of its fields.
 */
package com.qihoo.jiagu.db;

public class SignInfo {
	private String id;
	private String userName;
	private String KeyPath;
	private String Password1;
	private String Alias;
	private Integer Curkey;
	private String Password2;
	/*
	 * keystore文件的MD5值
	*/
	private String KeystoreMD5;

	public SignInfo() {
	}

	/**
	 * Parameters follow the table's column order (id, KeystoreMD5, userName, then the rest) rather
	 * than field order, which is how SignInfoDao passes them.
	 */
	public SignInfo(String id, String KeystoreMD5,String userName, String keyPath, String password1, String alias,
			Integer curkey, String password2) {
		super();
		this.id = id;
		this.userName = userName;
		KeyPath = keyPath;
		Password1 = password1;
		Alias = alias;
		Curkey = curkey;
		Password2 = password2;
		this.KeystoreMD5 = KeystoreMD5;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getKeyPath() {
		return KeyPath;
	}
	public void setKeyPath(String keyPath) {
		KeyPath = keyPath;
	}
	public String getPassword1() {
		return Password1;
	}
	public void setPassword1(String password1) {
		Password1 = password1;
	}
	public String getAlias() {
		return Alias;
	}
	public void setAlias(String alias) {
		Alias = alias;
	}
	public Integer getCurkey() {
		return Curkey;
	}
	public void setCurkey(Integer curkey) {
		Curkey = curkey;
	}
	public String getPassword2() {
		return Password2;
	}
	public void setPassword2(String password2) {
		Password2 = password2;
	}
	

	public String getKeystoreMD5() {
		return KeystoreMD5;
	}

	public void setKeystoreMD5(String keystoreMD5) {
		KeystoreMD5 = keystoreMD5;
	}
	/**
	 * Two instances count as equal here when their KeystoreMD5 strings match, whatever their ids,
	 * paths or passwords. This does not override Object.equals.
	 */
	public boolean equal(SignInfo sign){
		return this.KeystoreMD5.equals(sign.KeystoreMD5);
	}

	@Override
	public String toString() {
		// The output ends with Object's own toString, class name plus hash code, and leaves out
		// id.
		return "SignInfo [userName=" + userName + ", KeyPath=" + KeyPath
				+ ", Password1=" + Password1 + ", Alias=" + Alias + ", Curkey="
				+ Curkey + ", Password2=" + Password2 + ", KeystoreMD5="
				+ KeystoreMD5 + ", toString()=" + super.toString() + "]";
	}
	
}
