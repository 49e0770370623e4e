package com.qihoo.jiagu.controller;

import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.multipkg.BasemutiPkgCallback;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.callback.BaseUploadCallback;
import com.qihoo.jiagu.net.parser.QueryEncryptParser;
import com.qihoo.jiagu.sign.BaseSignCallback;

/**
 * 加固任务接口
 */
public interface IJiaGuTask {

	void Upload();

	void Download();

	void Query();

	void SetDownloadCallback(BaseDownloadCallback downloadCallback);

	void SetUploadCallback(BaseUploadCallback uploadCallback);

	void SetQueryCallback(BaseCallback<QueryEncryptParser> queryCallback);

	void SetSignCallback(BaseSignCallback signCallback);

	void SetMultiPkgCallback(BasemutiPkgCallback mutiPkgCallback);

	void InitParam(ApkInfo pInfo, String outputPath, String cachePath);

	void Stop();

	void Retry();

	void InitSignParam(SignInfo signInfo, Boolean bRecoverOrg);

	void SignApk(String subId);

	void MultiPkgApk();

	void setTaskStatus(int status);

	void setTaskSteps(int steps);

	void SetaloneUploadCallback(BaseUploadCallback uploadCallback);

	void AloneUpload();

	void Remove();
}
