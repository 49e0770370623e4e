/*
 * Drives one apk through a chain of steps: upload the source file, poll the server until its
 * processing ends, download the result, then optionally build per-channel packages, sign them, and
 * upload a diff. InitParam and InitSignParam supply the paths and signing data, and the Set*
 * methods supply the caller's callbacks; both must be set before the steps run. Upload resumes
 * from the step picked by taskStatus. The steps share state: apkinfoKey (stored when the upload
 * succeeds), the download path chosen by taskSteps, and subIds, which lets Stop and Remove reach
 * every per-channel sub-task.
 */
package com.qihoo.jiagu.controller;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.UserInfo;
import com.qihoo.jiagu.db.ApkInfo;
import com.qihoo.jiagu.db.ChannelInfo;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.MulApk;
import com.qihoo.jiagu.db.MulApkDao;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.multipkg.BasemutiPkgCallback;
import com.qihoo.jiagu.multipkg.MultiPkgMgr;
import com.qihoo.jiagu.net.NetManager;
import com.qihoo.jiagu.net.callback.BaseCallback;
import com.qihoo.jiagu.net.download.DownloadManagerFactory;
import com.qihoo.jiagu.net.download.UploadManagerFactory;
import com.qihoo.jiagu.net.download.callback.BaseDownloadCallback;
import com.qihoo.jiagu.net.download.callback.BaseUploadCallback;
import com.qihoo.jiagu.net.download.manager.IDownloadManager;
import com.qihoo.jiagu.net.download.manager.IUploadManager;
import com.qihoo.jiagu.net.http.HttpHandler;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.net.parser.QueryEncryptParser;
import com.qihoo.jiagu.net.parser.UploadParser;
import com.qihoo.jiagu.sign.BaseSignCallback;
import com.qihoo.jiagu.sign.SignMgr;
import com.qihoo.jiagu.util.DateUtil;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.RequestParamsUtil;
import com.qihoo.jiagu.util.StatusUtil;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.util.TextUtils;

public class JiaGuTask implements IJiaGuTask {

    /**
     * Polls the processing state of one uploaded apk. It keeps the request in flight so it can be
     * cancelled, plus a stop flag that is checked before each new poll.
     */
    private class QueryHandler {

        /**
         * Wraps the caller's callback and forwards start, cancel and error events to it. A
         * successful reply that is still processing does not reach the caller; instead it starts
         * the same query again.
         */
        private class QueryCallback extends BaseCallback<QueryEncryptParser> {

            private BaseCallback<QueryEncryptParser> callback;
            private String apkInfo;
            /**
             * Names of the fields requested from the server; the same array is resent on every
             * poll.
             */
            private String[] params;

            public QueryCallback(QueryEncryptParser parser, BaseCallback<QueryEncryptParser> callback,
                                 String apkInfo, String[] params) {
                super(parser);
                this.callback = callback;
                this.apkInfo = apkInfo;
                this.params = params;
            }

            @Override
            public void onStart() {
                super.onStart();
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                if (callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onFinish(QueryEncryptParser queryEncryptParser) {
                // A non-zero errorCode ends the polling and goes to onError with the parser's
                // message. A zero code with processing "0" ends it through onFinish; any other
                // processing value polls again.
                if (queryEncryptParser.errorCode == 0) {
                    if ("0".equals(queryEncryptParser.queryEncrypt.getProcessing())) {
                        LogUtils.d("加固成功");
                        if (callback != null) {
                            callback.onFinish(queryEncryptParser);
                        }

                    } else {
                        LogUtils.d("加固中");
                        // still processing: wait, then poll again unless stopped
                        try {
                            // Blocks the thread delivering this reply for 3 seconds; an interrupt
                            // is swallowed, so the next poll simply starts sooner.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                        }
                        // The flag is read under the same class-wide lock stopTask writes it
                        // under. The new request reuses queryCallback, so every later reply comes
                        // back to this same wrapper and its outer callback.
                        synchronized (QueryHandler.class) {
                            if (!isSopt) {
                                mCurrentHandler = NetManager.doQueryEncrypt(apkInfo, params,
                                        queryCallback);
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError(queryEncryptParser.errorCode, queryEncryptParser.errorMsg);
                    }

                }
            }

            @Override
            public void onError(int errorCode, String msg) {
                if (callback != null) {
                    callback.onError(errorCode, msg);
                }
            }
        }

        /**
         * Replaced on each re-poll so that stopTask cancels the latest request rather than the
         * first one.
         */
        private HttpHandler<?> mCurrentHandler = null;
        private QueryCallback queryCallback;
        private boolean isSopt = false;

        /**
         * Cancels the current request and then sets the flag so a reply already on its way starts
         * no further poll. It reads mCurrentHandler, so queryEncryptState must have run first.
         */
        public void stopTask() {
            LogUtils.d("正在停止");
            mCurrentHandler.cancel(true);
            synchronized (QueryHandler.class) {
                isSopt = true;
            }
        }

        /**
         * Builds the wrapper around the caller's own parser and sends the first poll; later polls
         * are chained from QueryCallback.onFinish.
         */
        public void queryEncryptState(String apkInfo, BaseCallback<QueryEncryptParser> callback) {
            String[] params = new String[] {
                    "apk.encryptStatus",
                    "apk.processing",
                    "apk.errorMsg"
            };

            queryCallback = new QueryCallback(callback.getParser(), callback, apkInfo, params);
            mCurrentHandler = NetManager.doQueryEncrypt(apkInfo, params, queryCallback);

        }
    }
    /**
     * One polling handler per task id; a later queryEncryptState for the same id overwrites the
     * entry.
     */
    private HashMap<String, QueryHandler> queryMaps = new HashMap<String, QueryHandler>();

    /**
     * 上传下载加固的管理类
     */
    private IDownloadManager downloadManager;
    /**
     * Default upload executor, used for the first upload of the source file.
     */
    private IUploadManager uploadManager;
    /**
     * Separate executor used only for the diff upload in AloneuploadApk.
     */
    private IUploadManager aloneUploadManager;
    private SignMgr signMgr;
    private MultiPkgMgr mutiPkgMgr;

    /**
     * 文件上传,下载,加固,查询,回调接口
     */
    BaseUploadCallback uploadCallback;
    /**
     * Handed straight to the diff upload, unlike uploadCallback, which is reached through the
     * UploadCallback wrapper.
     */
    BaseUploadCallback aloneUploadCallback;
    BaseDownloadCallback downloadCallback;
    BaseCallback<QueryEncryptParser> queryCallback;
    BaseSignCallback signCallback;
    BasemutiPkgCallback multiPkgCallback;

    /**
     * 加固任务 ID
     */
    String jiaGuId;

    /**
     * 上传返回的apkinfo 的key
     */
    String apkinfoKey;

    /**
     * 本地文件路径
     */
    String apkFullPath;

    String cachePath;

    String outPath;
    /**
     * Ids of per-channel sub-tasks, kept so Stop and Remove can cancel them; being a set, ids
     * added again on a retry appear once.
     */
    Set<String> subIds;

    SignInfo signInfo = null;
    Boolean bRecoveryOrg;
    /**
     * Raw status code; Upload maps it through StatusUtil.GetStatus to decide where to resume.
     */
    int taskStatus;
    /**
     * Chooses folders: above 2 the download goes to cachePath instead of outPath, and above 4 the
     * channel packages do too.
     */
    int taskSteps;
    String filemd5;

    /**
     * Starts at status 0; the managers come from factories and singletons, and the callbacks and
     * paths stay unset until the Set and Init methods run.
     */
    public JiaGuTask(String jiaGuId) {
        this.jiaGuId = jiaGuId;
        this.taskStatus = 0;
        downloadManager = DownloadManagerFactory
                .getDownloadManager(DownloadManagerFactory.DM_TYPE.DEFAULT);
        uploadManager = UploadManagerFactory.getUploadManager(UploadManagerFactory.UM_TYPE.DEFAULT);
        aloneUploadManager = UploadManagerFactory
                .getUploadManager(UploadManagerFactory.UM_TYPE.ALONE_EXECUTOR);
        signMgr = SignMgr.getInstance();
        mutiPkgMgr = MultiPkgMgr.getInstance();
        subIds = new HashSet<String>();

    }

    /**
     * Sends the file together with its MD5 under "k"; both values come from InitParam, which must
     * have run. Returns jiaGuId, the same id the upload manager is keyed by.
     */
    public String uploadApk() {
        RequestParams params = RequestParamsUtil.getRequestParams();
        try {
            params.addBodyParameter("k", filemd5);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File uploadFile = new File(apkFullPath);
        params.addBodyParameter("file", uploadFile);
        uploadManager.startUpload(jiaGuId, AppConfig.serverUrl("https://api.example/api/upload/source"), params, "file", apkFullPath,
                new UploadCallback());
        return jiaGuId;
    }

    /**
     * Forwards every upload event to uploadCallback when it is set. On success it first saves the
     * returned apk key, so download, query and diff upload can use it.
     */
    private class UploadCallback implements BaseUploadCallback {

        @Override
        public void onLoading(String taskId, long total, long current, boolean isUploading) {

            if (uploadCallback != null) {
                uploadCallback.onLoading(taskId, total, current, isUploading);
            }
        }

        @Override
        public void onStart(String taskId) {

            if (uploadCallback != null) {
                uploadCallback.onStart(taskId);
            }
        }

        @Override
        public void onFailure(String taskId, int errorCode, String msg) {

            if (uploadCallback != null) {
                uploadCallback.onFailure(taskId, errorCode, msg);
            }
        }

        @Override
        public void onCancelled(String taskId) {
            if (uploadCallback != null) {
                uploadCallback.onCancelled(taskId);
            }
        }

        @Override
        public void onSuccess(String taskId, String queryTaskId, UploadParser parser) {
            apkinfoKey = parser.apkInfo;
            // Loads the stored row with this task's id and writes the key into it, so the key is
            // kept in the database as well as in the field.
            ApkInfo info = DbMgr.getInstance().getDaoSession().getApkInfoDao().load(jiaGuId);
            info.setApkInfoKey(apkinfoKey);
            DbMgr.getInstance().getDaoSession().getApkInfoDao().update(info);
            if (uploadCallback != null) {
                uploadCallback.onSuccess(taskId, queryTaskId, parser);
            }
        }

    }

    /**
     * Same request shape as uploadApk, but keyed by apkinfoKey instead of the MD5 and sent to the
     * diff endpoint, so the first upload must have succeeded.
     */
    public String AloneuploadApk() {

        RequestParams params = RequestParamsUtil.getRequestParams();
        try {
            params.addBodyParameter("k", apkinfoKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        File uploadFile = new File(apkFullPath);
        params.addBodyParameter("file", uploadFile);
        aloneUploadManager.startUpload(jiaGuId, AppConfig.serverUrl("https://api.example/api/upload/diff"), params, "file",
                apkFullPath, aloneUploadCallback);
        return jiaGuId;
    }

    /**
     * Stops the upload, diff upload, download, polling, packaging and signing for the id, then
     * cancels packaging and signing for each sub id. The polling handler stays in queryMaps,
     * unlike in Remove.
     */
    public void stopTask(String taskId) {
        uploadManager.stopUpload(taskId);
        aloneUploadManager.stopUpload(taskId);
        downloadManager.stopTask(taskId, false);
        QueryHandler handler = queryMaps.get(taskId);
        LogUtils.d("停止查询加固");
        if (handler != null) {
            handler.stopTask();
        } else {
            LogUtils.d("停止查询加固 null");
        }
        mutiPkgMgr.Cancel(taskId);
        signMgr.Cancel(taskId);
        for (String subid : subIds) {
            mutiPkgMgr.Cancel(subid);
            signMgr.Cancel(subid);
        }
    }

    /**
     * The argument is not used; the task resumes from its own status through Upload.
     */
    public void retry(String taskId) {
        Upload();
    }

    /**
     * The path is joined as plain strings, so outPath and cachePath need a trailing separator.
     * Example: outPath "/out/", file "/src/app.apk", taskSteps 2 gives "/out/down_app.apk"; with
     * taskSteps 3 it becomes cachePath + "down_app.apk". SignNoMulti, RetryMultiPkgApk and
     * MultiPkgApk rebuild this same path.
     */
    public String downloadApk() {
        RequestParams params = RequestParamsUtil.getRequestParams();
        params.addBodyParameter("k", apkinfoKey);

        String downloadOutput = outPath;
        if (taskSteps > 2) {
            downloadOutput = cachePath;
        } 
        downloadOutput += "down_";
        downloadOutput += new File(apkFullPath).getName();
        downloadManager.startDownloadTask(HttpRequest.HttpMethod.POST, jiaGuId, AppConfig.serverUrl("https://api.example/api/download"),
                downloadOutput, params, downloadCallback);

        return jiaGuId;
    }

    /**
     * Splits an id of the form "a:b" into ["a", "b"]; returns null for an empty id or one without
     * a colon.
     */
    public String[] parserTaskid(String taskId) {
        String[] strs = null;
        if (!TextUtils.isEmpty(taskId) && taskId.indexOf(":") != -1) {
            strs = taskId.split(":");
            if (strs != null) {
                int size = strs.length;
            }
        }
        return strs;
    }

    /**
     * Uses apkinfoKey, so the upload must have succeeded. Each call makes a fresh handler and
     * stores it under jiaGuId, replacing the earlier entry.
     */
    public String queryEncryptState(BaseCallback<QueryEncryptParser> callback) {
        QueryHandler handler = new QueryHandler();
        handler.queryEncryptState(apkinfoKey, callback);
        queryMaps.put(jiaGuId, handler);
        return jiaGuId;
    }

    @Override
    public void Upload() {
        // Mapped codes 0 to 2 restart from the upload, 3 downloads, 4 re-signs, 5 re-packages, 6
        // runs the diff upload, and 7 does nothing.
        switch (StatusUtil.GetStatus(taskStatus)) {

            case 0:
            case 1:
            case 2:
                uploadApk();
                break;
            case 3:
                downloadApk();
                break;
            case 4:
                 RetrySignApk();
                break;
            case 5:
                RetryMultiPkgApk();
                break;
            case 6:
                 AloneUpload();
                break;
            case 7:
                break;
            default:
                LogUtils.d("状态错误！");
                break;

        }
    }

    @Override
    public void Download() {
        downloadApk();
    }

    @Override
    public void Query() {
        queryEncryptState(queryCallback);
    }

    @Override
    public void SetDownloadCallback(BaseDownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    @Override
    public void SetUploadCallback(BaseUploadCallback uploadCallback) {
        this.uploadCallback = uploadCallback;
    }

    @Override
    public void SetQueryCallback(BaseCallback<QueryEncryptParser> queryCallback) {
        this.queryCallback = queryCallback;
    }

    @Override
    public void SetSignCallback(BaseSignCallback signCallback) {
        this.signCallback = signCallback;
    }

    @Override
    public void SetMultiPkgCallback(BasemutiPkgCallback mutiPkgCallback) {
        this.multiPkgCallback = mutiPkgCallback;
    }

    @Override
    public void InitParam(ApkInfo pInfo, String outputPath, String cachePath) {
        this.apkFullPath = pInfo.getFilePath();
        this.outPath = outputPath;
        this.cachePath = cachePath;
        this.taskSteps = pInfo.getTaskSteps();
        filemd5 = pInfo.getFileMD5();
    }

    @Override
    public void Stop() {
        stopTask(jiaGuId);

    }

    @Override
    public void Retry() {
        retry(jiaGuId);

    }


    @Override
    public void InitSignParam(SignInfo signInfo, Boolean bRecoverOrg) {
        this.signInfo = signInfo;
        this.bRecoveryOrg = bRecoverOrg;
    }

    /**
     * Signs the single downloaded file into outPath under the source name. The temporary path is
     * cachePath plus the name with ".apk" replaced by ".tmp", for example "app.apk" becomes
     * cachePath + "app.tmp". The replace acts on the whole path, cachePath included.
     */
    private void SignNoMulti() {

         String downloadOutput = outPath;
          if (taskSteps > 2) {
              downloadOutput = cachePath;
          }
         String name = new File(apkFullPath).getName();
         downloadOutput += "down_";
         downloadOutput += name;
         String difPath = cachePath;
         difPath += name;
         difPath = difPath.replace(".apk", ".tmp");
         signMgr.AddSign(jiaGuId, downloadOutput, outPath + name, difPath, signInfo, bRecoveryOrg,
         this.signCallback);
    }

    /**
     * Marks the row as SIGN_START and saves it before queueing, so RetrySignApk can find it if
     * signing is cut off. The input is the package's stored full path, and the job is keyed by the
     * sub id.
     */
    private void SignMulti(MulApk p) {
        String fullname = p.getName();
        String name = new File(fullname).getName();
        p.setStatus(StatusUtil.STATUS.SIGN_START.GetStatusValue());
        DbMgr.getInstance().getDaoSession().getMulApkDao().update(p);
        String difPath = cachePath;
        difPath += name;
        difPath = difPath.replace(".apk", ".tmp");
        signMgr.AddSign(p.getId(), fullname, outPath + name, difPath, signInfo, bRecoveryOrg,
                this.signCallback);
    }
    private void RetrySignApk() {
        if (signInfo == null) {
            return;
        }
        // Selects this apk's rows whose signing started but has not succeeded, meaning status at
        // least SIGN_START and below SIGN_SUCCESS. With no such rows the single downloaded file is
        // signed instead.
        List<MulApk> ll = DbMgr.getInstance().getDaoSession().getMulApkDao().queryBuilder()
                .where(MulApkDao.Properties.apkId.eq(jiaGuId),
                        MulApkDao.Properties.status.ge(StatusUtil.STATUS.SIGN_START.GetStatusValue()),
                        MulApkDao.Properties.status.lt(StatusUtil.STATUS.SIGN_SUCCESS.GetStatusValue()))
                .list();
        if (ll == null || ll.size() == 0) {
            SignNoMulti();
        } else {
            for (MulApk p : ll) {
                SignMulti(p);
            }
        }
    }
    @Override
    public void SignApk(String subId) {
        if (signInfo == null) {
            return;
        }
        MulApk p = DbMgr.getInstance().getDaoSession().getMulApkDao().queryBuilder()
            .where(MulApkDao.Properties.Id.eq(subId),
                    MulApkDao.Properties.status.eq(StatusUtil.STATUS.PACK_SUCCESS.GetStatusValue()))
            .unique();
         if (p != null) {
            SignMulti(p);
        } else {
            SignNoMulti();
        }
    }
    private void RetryMultiPkgApk() {
        // Re-queues this apk's packages still below PACK_SUCCESS, reusing their stored output
        // names. When none remain, all packages are built from scratch.
        List<MulApk> ll = DbMgr.getInstance().getDaoSession().getMulApkDao().queryBuilder()
                .where(MulApkDao.Properties.apkId.eq(jiaGuId),
                        MulApkDao.Properties.status.lt(StatusUtil.STATUS.PACK_SUCCESS.GetStatusValue()))
                .list();

        if (ll == null || ll.size() == 0) {
            MultiPkgApk();
            return;
        }
        for (MulApk p : ll) {
            String downloadOutput = outPath;
             if (taskSteps > 2) {
                 downloadOutput = cachePath;
            }
            downloadOutput += "down_";
            downloadOutput += new File(apkFullPath).getName();
            ChannelInfo pInfo = UserInfo.getCurChannelByID(p.getChannelID());
            subIds.add(p.getId());
            mutiPkgMgr.AddMulPkg(p.getId(), downloadOutput, p.getName(), pInfo.getChannelKey(),
                        pInfo.getChannelName(), pInfo.getChannelValue(), multiPkgCallback);
         }
         
    }
    @Override
    public void MultiPkgApk() {
        // Builds one package for each channel whose getCurkey() is 1, each from the same
        // downloaded file.
        for (ChannelInfo p : UserInfo.getArrChannelInfos()) {
            if (p.getCurkey() == 1) {
                String downloadOutput = outPath;
                 if (taskSteps > 2) {
                     downloadOutput = cachePath;
                }
                downloadOutput += "down_";
                downloadOutput += new File(apkFullPath).getName();
                // 保存分包路径
                String outputPath;
                outputPath = outPath;
                if (taskSteps > 4) {
                    outputPath = cachePath;
                }
                String apkName = new File(apkFullPath).getName();

                // Removes a trailing ".apk" in any letter case unless the name is only ".apk".
                // Example: "App.APK" with key "k", name "n" and value "v" gives "App_k_n_v.apk".
                if (apkName.toLowerCase().endsWith(".apk") && apkName.length() != 4) {
                    apkName = apkName.substring(0, apkName.length() - 4);
                }
                outputPath += apkName + "_" + p.getChannelKey()
                        + "_" + p.getChannelName() + "_"
                        + p.getChannelValue() + ".apk";
                MulApk cMulApk = new MulApk();
                // Sub id is the task id joined with the channel id, for example "12" and "3" give
                // "123"; insertOrReplace lets a rerun reset that row to PACK_START.
                cMulApk.setId(jiaGuId + p.getId());
                cMulApk.setDate(DateUtil.getCurTime());
                cMulApk.setApkId(jiaGuId);
                cMulApk.setChannelID(p.getId());
                cMulApk.setStatus(StatusUtil.STATUS.PACK_START.GetStatusValue());
                cMulApk.setName(outputPath);
                // The row is stored before the job is queued so RetryMultiPkgApk can find
                // unfinished packages later.
                DbMgr.getInstance().getDaoSession().getMulApkDao().insertOrReplace(cMulApk);

                 subIds.add(cMulApk.getId());

                mutiPkgMgr.AddMulPkg(cMulApk.getId(), downloadOutput, outputPath,
                        p.getChannelKey(), p.getChannelName(), p.getChannelValue(), multiPkgCallback);
            }
        }
    }
    @Override
    public void setTaskStatus(int status) {
        taskStatus = status;
    }

    @Override
    public void setTaskSteps(int steps) {
        taskSteps = steps;
    }

    @Override
    public void SetaloneUploadCallback(BaseUploadCallback uploadCallback) {
        this.aloneUploadCallback = uploadCallback;

    }

    @Override
    public void AloneUpload() {
        AloneuploadApk();

    }

    @Override
    public void Remove() {
        uploadManager.removeUpload(jiaGuId);
        aloneUploadManager.removeUpload(jiaGuId);
        downloadManager.removeTask(jiaGuId, false);
        QueryHandler handler = queryMaps.get(jiaGuId);
        LogUtils.d("停止查询加固");
        if (handler != null) {
            queryMaps.remove(jiaGuId);
            handler.stopTask();
        } else {
            LogUtils.d("停止查询加固 null");
        }
        mutiPkgMgr.Remove(jiaGuId);
        signMgr.Remove(jiaGuId);
        for (String subid : subIds) {
            mutiPkgMgr.Remove(subid);
            signMgr.Remove(subid);
        }
    
    }
}
