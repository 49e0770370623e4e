/*
 * Keeps one logged-in session as process-wide static state: credentials, tokens, paths, option
 * flags, an id, and lists of signing and channel entries. Any code may read or replace these
 * values at any time. clearUserInfo resets most of them between sessions. The lookup methods scan
 * the lists in order and return the first match, or null when nothing matches.
 */
package com.qihoo.jiagu;

import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.SignInfo;

import java.util.ArrayList;

public class UserInfo {
	private static String username;
	private static String password;
	private static String auth;
	private static String token;
	private static String outputPath;
	private static String cachePath;
	private static int signFlag;
	private static int pkgFlag;
	private static String qid;

	public static String getQid() {
		return qid;
	}

	public static void setQid(String qid) {
		UserInfo.qid = qid;
	}

	/**
	 * Getters return these live lists rather than copies, so changes made through a getter are
	 * seen by every later reader.
	 */
	private static ArrayList<SignInfo> arrSignInfos = new ArrayList<SignInfo>();
	private static ArrayList<ChannelInfo> arrChannelInfos = new ArrayList<ChannelInfo>();

	/**
	 * cachePath, signFlag, pkgFlag and qid are not reset here, so they carry over into the next
	 * login.
	 */
	public static void clearUserInfo() {
		username = null;
		auth = null;
		token = null;
		password = null;
		outputPath = null;
		// After setArrSignInfos or setArrChannelInfos, these calls empty the list the caller
		// passed in, because it is the same object.
		arrSignInfos.clear();
		arrChannelInfos.clear();
	}

	public static String getUsername() {
		return username;
	}

	public static void setUsername(String username) {
		UserInfo.username = username;
	}

	public static int getSignFlag() {
		return signFlag;
	}

	public static void setSignFlag(int signFlag) {
		UserInfo.signFlag = signFlag;
	}

	public static int getPkgFlag() {
		return pkgFlag;
	}

	public static void setPkgFlag(int pkgFlag) {
		UserInfo.pkgFlag = pkgFlag;
	}

	public static String getPassword() {
		return password;
	}

	public static void setPassword(String password) {
		UserInfo.password = password;
	}

	public static String getAuth() {
		return auth;
	}

	public static void setAuth(String stringauth) {
		auth = stringauth;
	}

	public static String getToken() {
		return token;
	}

	public static void setToken(String token) {
		UserInfo.token = token;
	}

	public static String getOutputPath() {
		return outputPath;
	}

	public static void setOutputPath(String outputPath) {
		UserInfo.outputPath = outputPath;
	}

	public static String getCachePath() {
		return cachePath;
	}

	public static void setCachePath(String cachePath) {
		UserInfo.cachePath = cachePath;
	}

	public static ArrayList<SignInfo> getArrSignInfos() {
		return arrSignInfos;
	}

	public static void setArrSignInfos(ArrayList<SignInfo> arrSignInfos) {
		// Replaces the list reference outright. Earlier references held by other code keep
		// pointing to the old list.
		UserInfo.arrSignInfos = arrSignInfos;
	}

	public static void addSignInfo(SignInfo sign) {
		arrSignInfos.add(sign);
	}

	public static void clearSignInfo() {
		arrSignInfos.clear();
	}

	public static ArrayList<ChannelInfo> getArrChannelInfos() {
		return arrChannelInfos;
	}

	public static void setArrChannelInfos(ArrayList<ChannelInfo> arrChannelInfos) {
		UserInfo.arrChannelInfos = arrChannelInfos;
	}

	public static void addChannelInfo(ChannelInfo channel) {
		arrChannelInfos.add(channel);
	}

	public static void clearChannelInfo() {
		arrChannelInfos.clear();
	}

	
	/**
	 * The scan is linear in list order, so the first entry with an equal MD5 wins. A null argument
	 * matches nothing, because equals(null) is false.
	 */
	public static SignInfo getCurSignByMD5(String signMD5) {
		for(SignInfo pInfo : arrSignInfos) {
			if(pInfo.getKeystoreMD5().equals(signMD5)) {
				return pInfo;
			}
		}
		return null;
	}
	
	/**
	 * Finds the first channel whose id equals the argument. With duplicate ids, later entries are
	 * never returned.
	 */
	public static ChannelInfo getCurChannelByID(String channelID) {
		for(ChannelInfo pInfo : arrChannelInfos) {
			if (pInfo.getId().equals(channelID)) {
				return pInfo;
			}
		}
		return null;
	}

	/**
	 * The default signing entry is the first one whose curkey is 1. If, say, entries two and four
	 * both hold 1, entry two is returned; if none does, the result is null.
	 */
	public static SignInfo getDefaultSignInfo() {
		for(SignInfo signInfo : arrSignInfos){
			if (signInfo.getCurkey().intValue() == 1) {
				return signInfo;
			}
		}
		return null;
	}
}
