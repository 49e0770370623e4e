package com.qihoo.jiagu.db;

/**
 * An apk added by a user, table apkInfo. status, taskstatus and signType are not stored.
 */
public class ApkInfo {

	public enum SIGN_TYPE {
		UNSIGN, DEBUG_SIGN, RELEASE_SIGN
	}

	private String id;
	private String userName;
	private String fileName;
	private String filePath;
	private String fileMD5;
	private String version;
	private String fileSize;
	private String filePackage;
	private String fileDate;
	private String signMD5;
	private Integer taskSteps = 0;
	private String apkInfoKey;
	private Integer subApkCount;
	private String status;
	private int taskstatus;
	private SIGN_TYPE signType;

	public ApkInfo() {
	}

	public ApkInfo(String id, String userName, String fileName, String filePath, String fileMD5, String version, String fileSize, String filePackage, String fileDate, String signMD5, Integer taskSteps, String apkInfoKey, Integer subApkCount) {
		this.id = id;
		this.userName = userName;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileMD5 = fileMD5;
		this.version = version;
		this.fileSize = fileSize;
		this.filePackage = filePackage;
		this.fileDate = fileDate;
		this.signMD5 = signMD5;
		this.taskSteps = taskSteps;
		this.apkInfoKey = apkInfoKey;
		this.subApkCount = subApkCount;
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

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileMD5() {
		return fileMD5;
	}

	public void setFileMD5(String fileMD5) {
		this.fileMD5 = fileMD5;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFilePackage() {
		return filePackage;
	}

	public void setFilePackage(String filePackage) {
		this.filePackage = filePackage;
	}

	public String getFileDate() {
		return fileDate;
	}

	public void setFileDate(String fileDate) {
		this.fileDate = fileDate;
	}

	public String getSignMD5() {
		return signMD5;
	}

	public void setSignMD5(String signMD5) {
		this.signMD5 = signMD5;
	}

	public Integer getTaskSteps() {
		return taskSteps;
	}

	public void setTaskSteps(Integer taskSteps) {
		this.taskSteps = taskSteps;
	}

	public String getApkInfoKey() {
		return apkInfoKey;
	}

	public void setApkInfoKey(String apkInfoKey) {
		this.apkInfoKey = apkInfoKey;
	}

	public Integer getSubApkCount() {
		return subApkCount;
	}

	public void setSubApkCount(Integer subApkCount) {
		this.subApkCount = subApkCount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getTaskstatus() {
		return taskstatus;
	}

	public void setTaskstatus(int taskstatus) {
		this.taskstatus = taskstatus;
	}

	public SIGN_TYPE getSignType() {
		return signType;
	}

	public void setSignType(SIGN_TYPE signType) {
		this.signType = signType;
	}
}
