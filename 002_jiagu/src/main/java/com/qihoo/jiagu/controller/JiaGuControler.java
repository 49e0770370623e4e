package com.qihoo.jiagu.controller;

import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.multipkg.BasemutiPkgCallback;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.callback.BaseUploadCallback;
import com.qihoo.jiagu.net.parser.QueryEncryptParser;
import com.qihoo.jiagu.sign.BaseSignCallback;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 加固任务管理, one JiaGuTask per task id. Calls for an unknown id do nothing.
 */
public class JiaGuControler {

	private Map<String, JiaGuTask> tasks = new ConcurrentHashMap<String, JiaGuTask>();

	/**
	 * A task created again for the same id (retry) replaces the old one and resumes at the step its
	 * stored status maps to, with the apkinfo key of the earlier upload.
	 */
	public void CreateJiaGuTask(ApkInfo pInfo) {
		JiaGuTask task = new JiaGuTask(pInfo.getId());
		task.InitParam(pInfo, UserInfo.getOutputPath(), UserInfo.getCachePath());
		task.apkinfoKey = pInfo.getApkInfoKey();
		task.setTaskStatus(pInfo.getTaskstatus());
		tasks.put(pInfo.getId(), task);
	}

	public Set<String> GetAllJiaguId() {
		return tasks.keySet();
	}

	public void InitSignParam(String id, SignInfo signInfo, boolean bRecoverOrg) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.InitSignParam(signInfo, bRecoverOrg);
		}
	}

	public void SetUploadCallback(String id, BaseUploadCallback callback) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.SetUploadCallback(callback);
		}
	}

	public void SetQueryCallback(String id, BaseCallback<QueryEncryptParser> callback) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.SetQueryCallback(callback);
		}
	}

	public void SetDownloadCallback(String id, BaseDownloadCallback callback) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.SetDownloadCallback(callback);
		}
	}

	public void SetMutiPkgCallback(String id, BasemutiPkgCallback callback) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.SetMultiPkgCallback(callback);
		}
	}

	public void SetSignCallback(String id, BaseSignCallback callback) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.SetSignCallback(callback);
		}
	}

	public void Upload(String id) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.Upload();
		}
	}

	public void Query(String id) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.Query();
		}
	}

	public void Download(String id) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.Download();
		}
	}

	public void MultiPkg(String id) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.MultiPkgApk();
		}
	}

	/**
	 * subId is the channel package id, or the task id itself for the single downloaded apk.
	 */
	public void Sign(String id, String subId) {
		JiaGuTask task = tasks.get(id);
		if (task != null) {
			task.SignApk(subId);
		}
	}

	public void Remove(String id) {
		JiaGuTask task = tasks.remove(id);
		if (task != null) {
			task.Remove();
		}
	}

	public void RemoveAll() {
		for (String id : tasks.keySet()) {
			Remove(id);
		}
	}
}
