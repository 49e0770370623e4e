/*
 * Drives one chunked upload of a local file to a cloud storage endpoint and reports progress,
 * success and errors to an OnUploadListener. startUpload validates its inputs. It then either
 * requests a fresh block layout through LCBlockUploadStep1 or, when a recorder and key generator
 * are supplied, tries to resume from a record written by saveRecorder. The layout is uploaded as
 * parallel LCBlockUploadStep2 lanes, counted down by onPendingBlockDone, and LCBlockUploadStep3
 * then commits at commitUrl. Each request object receives this manager, whose public callbacks
 * update the shared UploadProgress. The manager also keeps live requests for cancelAllHttp and
 * delivers byte progress through a single-thread executor.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.common.base.codec.StringDecryptor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.bean.upload.OnUploadListener;
import com.qihoo.jiagu.bean.upload.SDKUploadControl;
import com.qihoo.jiagu.bean.upload.UploadError;
import com.qihoo.jiagu.bean.upload.UploadErrorCode;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ParserFactory;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

/**
 * 上传线程
 */
public class LCUploadManager extends Thread implements LCUploadEvent {

    /**
     * Runs listener byte-progress callbacks one at a time, in submission order, off the uploading
     * thread; finishUpload shuts it down, after which reportProgress stops queuing.
     */
    private final ExecutorService executor = Executors
            .newSingleThreadExecutor();

    /** 存放HTTP请求，以便在取消上传时可以直接尝试停止HTTP请求 */
    private final Vector<LiveCloudHttp> httpRequests = new Vector<LiveCloudHttp>();

    /**
     * Set only by startUpload and only when both recorder and key generator are given; while they
     * are null, saveRecorder and deleteRecorder return early and computeRecorderKey returns null.
     */
    private LCRecorder recorder;
    private LCKeyGenerator keyGenerator;
    /**
     * Computed once from uploadFile by computeRecorderKey and then reused for every later save,
     * load and delete.
     */
    private String recorderKey = null;

    /**
     * 云存储请求地址，候选对象
     */
    private final String candidateNames;
    /**
     * A saved record is reused only when the object key stored in it equals this value.
     */
    private String objectKey;

    /**
     * 存放上传进度
     */
    private UploadProgress progress;

    /**
     * Only reportError checks this for null; the other callbacks call it directly, so they rely on
     * startUpload having passed validation.
     */
    private OnUploadListener listener;

    /**
     * Supplies the candidate host, the per-request timeout and the maximum retry count used by the
     * step 1, 2 and 3 requests built here.
     */
    private final SDKUploadControl uploadControl;

    private final boolean retryEnabled;
    /**
     * Number of step-1 requests sent since the last reset; requestBlockUpload compares it with the
     * maximum retry count before each send.
     */
    private final AtomicInteger retryCounter = new AtomicInteger(0);

    /**
     * Fixed at 1 by the constructor, so the first call to advanceRetry already reports the upload
     * as failed.
     */
    private final int maxFailures;
    private int failureCount;

    /**
     * Readable through the generated isBlockUrlValid getter; changed through
     * setUploadBlockStep2UrlValid and set to true when a resumable upload starts.
     */
    @Getter
    private boolean blockUrlValid = true;

    /**
     * Becomes true when run executes, which start waits for, and false again in finishUpload;
     * start does nothing while it is true.
     */
    @Getter
    private boolean finished = false;

    /**
     * Commit target for step 3, copied from the block-layout result in startParallelBlocks or
     * taken from the saved result on resume.
     */
    private String commitUrl;

    private File uploadFile;

    /**
     * One fiftieth of the file size, used as the step between byte-progress reports, so the
     * listener hears about every 2 percent.
     */
    private int blockSize;

    private final AtomicInteger pendingBlockCount = new AtomicInteger(0); // stage2未完成的块

    /**
     * Byte count that reported progress must exceed before the next listener report; startUpload
     * starts it at blockSize.
     */
    private int nextReportThreshold = 0;

    /**
     * One instance reused for every reported error; each report overwrites its code and message.
     */
    private final UploadError uploadError;

    /**
     * Starts with no retries used, a single allowed failure and an empty progress record; the
     * target host comes from the upload control.
     */
    public LCUploadManager() {
        retryEnabled = false;
        uploadControl = new SDKUploadControl();
        progress = new UploadProgress();
        candidateNames = uploadControl.getCandidateNames();
        maxFailures = 1;
        failureCount = 0;
        uploadError = new UploadError();
    }

    /**
     * 配置块数量
     * @param totalBlocks 总块数
     */
    public void setTotalBlocks(int totalBlocks) {
        // Resets the block counter to 0 and reports 0 of totalBlocks; the listener must already
        // have been set by startUpload.
        progress.resetBlocks(totalBlocks);
        listener.onBlockProgress(progress.getBlockProgress(), progress.getTotalBlockNum());
    }

    /**
     * Synchronized so concurrent first callers cannot generate the key twice; returns null while
     * no key generator is set.
     */
    private synchronized String computeRecorderKey() {
        if (recorderKey == null && keyGenerator != null) {
            recorderKey = keyGenerator.generateKey(uploadFile);
        }
        return recorderKey;
    }

    /**
     * Persists the current progress, object key and commit URL under the file's recorder key so a
     * later startUpload can resume. Returns without saving when any input is missing or blank, or
     * when progress cannot be serialized.
     */
    public synchronized void saveRecorder(String commitUrl) {
        if (uploadFile == null || keyGenerator == null || recorder == null ||
                StringUtils2.isBlank(objectKey) || StringUtils2.isBlank(commitUrl)) {
            return;
        }

        String key = computeRecorderKey();
        if (StringUtils2.isBlank(key)) {
            return;
        }

        try {
            String progressJson = progress.toJson();
            if (StringUtils2.isBlank(progressJson)) {
                return;
            }
            ObjectMapper mapper = new JsonMapper();
            ObjectNode rootNode = mapper.createObjectNode();
            rootNode.put(StringDecryptor.decrypt(""), "")
                    .put(TaskApk.decrypt(""), objectKey)
                    .put(StringDecryptor.decrypt(""), progressJson)
                    .put(TaskApk.decrypt(""), commitUrl);
            String strResp = mapper.writeValueAsString(rootNode);
            // Encoded with the platform default charset; loadRecorderCache decodes with the same
            // default.
            byte[] object = strResp.getBytes();
            recorder.set(key, object);
        } catch (JsonProcessingException e) {
            Log.errorWithTags(e);
        }
    }

    /**
     * 存储上传请求结果
     */
    static class RecorderCache {
        private final ObjectRequestResult result;
        private final UploadProgress progress;

        /**
         * Only the parsed result and progress are kept; the code and object key passed in are not
         * stored.
         */
        public RecorderCache(String code, String objectKey, ObjectRequestResult result, UploadProgress progress) {
            this.result = result;
            this.progress = progress;
        }
    }

    /**
     * Returns the saved state for the current recorder key, or null when there is none. A stored
     * record that fails any check is deleted so the next attempt starts fresh: mismatched object
     * key, blank result or progress, invalid result, inconsistent progress, or a parse error.
     */
    private RecorderCache loadRecorderCache(File file, String objectKey,
                                                      LCRecorder recorder) {
        String recorderKey = computeRecorderKey();
        if (StringUtils2.isBlank(recorderKey)) {
            return null;
        }

        byte[] recorderData = recorder.get(recorderKey);
        if (recorderData == null) {
            return null;
        }

        String retJson = new String(recorderData);
        Log.infoCaller("recorder get. \n" + retJson);

        if (StringUtils2.isBlank(retJson)) {
            return null;
        }
        try {
            JsonMapper mapper = new JsonMapper(1);
            JsonNode rootNode = mapper.readTree(retJson);

            // A missing field makes get return null; the resulting exception reaches the catch
            // below, which deletes the record.
            String code = rootNode.get(StringDecryptor.decrypt("")).asText();
            String lastObjectKey = rootNode.get(TaskApk.decrypt("")).asText();
            String resultJson = rootNode.get(StringDecryptor.decrypt("")).asText();
            String progressJson = rootNode.get(TaskApk.decrypt("")).asText();
            if (!lastObjectKey.equals(objectKey) ||
                    StringUtils2.isBlank(resultJson) || StringUtils2.isBlank(progressJson)) {
                recorder.delete(recorderKey);
                return null;
            }

            ObjectRequestResult result = ParserFactory.createObjectRequestParser(resultJson).getObjectRequestResult();
            UploadProgress progress = UploadProgress.fromJson(progressJson);
            if (result == null || !result.isValid() || progress == null || !progress.isConsistent()) {
                recorder.delete(recorderKey);
                return null;
            }
            return new RecorderCache(code, lastObjectKey, result, progress);
        } catch (Exception e) {
            Log.errorWithTags(e);
            recorder.delete(recorderKey);
            return null;
        }
    }

    /**
     * Removes the saved record under the same key saveRecorder uses; does nothing when no recorder
     * or key generator was supplied.
     */
    public synchronized void deleteRecorder() {
        if (uploadFile == null || keyGenerator == null || recorder == null) {
            return;
        }

        String key = computeRecorderKey();
        if (StringUtils2.isBlank(key)) {
            return;
        }
        Log.infoCaller("recorder del. k: " + key);
        recorder.delete(key);
    }

    /**
     * Called with each chunk of bytes written; the count includes retransmitted bytes, and the
     * value reported is capped by getProgress.
     */
    public void addProgress(long writeSize) {
        progress.addActualUpload(writeSize);
        reportProgress();
    }

    /**
     * Reports at most once per call and advances the threshold by one step. Example: a
     * 1,000,000-byte file gives blockSize 20,000; progress 25,000 passes threshold 20,000, queues
     * a report and moves the threshold to 40,000. Files under 50 bytes give a step of 0, so every
     * call with nonzero progress reports.
     */
    private void reportProgress() {
        if (progress.getProgress() > nextReportThreshold) {
            nextReportThreshold += blockSize;
            // After shutdown, execute would throw RejectedExecutionException, so the report is
            // dropped instead.
            if (executor == null || executor.isShutdown()) return;
            // The lambda reads progress when it runs, not when it is queued.
            executor.execute(() ->
                    listener.onByteProgress(progress.getProgress(), progress.getTotalSize()));
        }
    }

    private void addHttp(LiveCloudHttp http) {
        httpRequests.add(http);
    }

    public void removeHttp(LiveCloudHttp http) {
        httpRequests.remove(http);
    }

    /**
     * 取消所有HTTP请求
     */
    public void cancelAllHttp() {
        // Cancels only requests that are still active, then empties the list.
        for (int i = 0; i < httpRequests.size(); i++) {
            LiveCloudHttp http = httpRequests.elementAt(i);
            if (http != null && http.isActive()) {
                http.cancel();
            }
        }
        httpRequests.removeAllElements();
    }

    /**
     * startUpload sets this to true before resuming; each change is logged.
     */
    public void setUploadBlockStep2UrlValid(boolean blockUrlValid) {
        Log.infoCaller("set upload block url state: " + blockUrlValid);
        this.blockUrlValid = blockUrlValid;
    }

    /**
     * Synchronized and blocking: starts the thread, then waits until run has set finished, so
     * callers continue only after the thread has run. A Thread can be started only once, so
     * starting again after finishUpload cleared the flag would throw IllegalThreadStateException.
     */
    @Override
    public synchronized void start() {
        if (isFinished()) return;
        super.start();
        waitForStart();
    }

    @Override
    public void run() {
        // The thread's only work is setting this flag, which releases waitForStart.
        finished = true;
    }

    @Override
    public void onEvent() {
    }

    /**
     * Adds one finished block and reports the count, capped at the total block number.
     */
    public void onBlockUploaded() {
        progress.incrementBlockProgress();
        listener.onBlockProgress(progress.getBlockProgress(), progress.getTotalBlockNum());
    }

    /**
     * Reports the full size as sent before success, so the listener sees 100 percent even if the
     * last threshold was never crossed; then ends the upload.
     */
    public void onFinish(String info) {
        listener.onByteProgress(progress.getTotalSize(), progress.getTotalSize());
        listener.onSuccess(info);
        finishUpload();
    }

    /**
     * A threshold of 0 makes the next positive progress report immediately; both byte counters go
     * to 0, so progress restarts from nothing rather than from the high-water mark.
     */
    public void resetCounters() {
        nextReportThreshold = 0;
        progress.setActualUpload(0);
        progress.setMaxUpload(0);
    }

    /**
     * Listener and object key are stored before validation so reportError can reach the listener.
     * Checks run in order, and the first failure reports its error code and returns without
     * starting the thread.
     */
    public void startUpload(File file, String objectKey,OnUploadListener listener,
                            LCRecorder recorder, LCKeyGenerator keyGenerator) {
        this.listener = listener;
        this.objectKey = objectKey;

        if (this.listener == null) {
            reportError(UploadErrorCode.LISTENER_NULL.getCode(), UploadErrorCode.LISTENER_NULL.getName());
            return;
        }
        if (StringUtils2.isBlank(this.objectKey)) {
            reportError(UploadErrorCode.OBJECT_KEY_EMPTY.getCode(), UploadErrorCode.OBJECT_KEY_EMPTY.getName());
            return;
        }
        if (null == file) {
            reportError(UploadErrorCode.FILE_NULL.getCode(), UploadErrorCode.FILE_NULL.getName());
            return;
        }
        if (!file.exists()) {
            reportError(UploadErrorCode.FILE_NOT_EXIST.getCode(), UploadErrorCode.FILE_NOT_EXIST.getName());
            return;
        }
        if (file.isDirectory()) {
            reportError(UploadErrorCode.FILE_IS_DIRECTORY.getCode(), UploadErrorCode.FILE_IS_DIRECTORY.getName());
            return;
        }
        if (file.length() == 0) {
            reportError(UploadErrorCode.FILE_EMPTY.getCode(), UploadErrorCode.FILE_EMPTY.getName());
            return;
        }

        // The thread is started before size and file are recorded; start returns only after run
        // has executed.
        start();
        progress.setTotalSize(file.length());
        uploadFile = file;
        blockSize = (int) (file.length() / 50L);
        nextReportThreshold = blockSize;

        // Without both a recorder and a key generator nothing can be resumed or saved, so a new
        // block layout is requested.
        if (recorder == null || keyGenerator == null) { // need new blockupload
            requestBlockUpload();
            return;
        }
        this.recorder = recorder;
        this.keyGenerator = keyGenerator;
        setUploadBlockStep2UrlValid(true);
        resumeUpload();
    }

    /**
     * Polls every 20 ms; an interrupt ends the wait early, possibly before finished is set.
     */
    private void waitForStart() {
        while (!finished) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /**
     * Falls back to a new layout when no usable record exists. Otherwise it replaces the fresh
     * progress with the saved one, including its total size. When the saved layout is marked
     * all-last, every block counts as uploaded and a commit URL exists, it goes straight to the
     * step-3 commit. Otherwise it restarts step 2 on every lane of the saved layout.
     */
    private void resumeUpload() {
        RecorderCache cache = loadRecorderCache(uploadFile,objectKey,recorder);
        if (cache == null) {
            requestBlockUpload();
            return;
        }

        progress = cache.progress;
        Log.infoCaller("create url: " + buildRequestUrl());
        if (cache.result != null && cache.result.allBlocksLast() &&
                cache.progress != null &&cache.progress.isAllBlocksUploaded() &&
                !StringUtils2.isBlank(cache.result.getCommitURL())) {

            int parallel = cache.result.getParallel();
            pendingBlockCount.set(parallel);
            commitUrl = cache.result.getCommitURL();
            startBlockStep3(0);
        } else {
            startParallelBlocks(cache.result);
        }
    }

    /**
     * Sends the step-1 request for the block layout, checking the retry counter first and
     * incrementing it after sending. Example with a maximum retry of 3: calls with counter 0, 1
     * and 2 send; the fourth finds 3, and advanceRetry reports failure after 4 attempts.
     */
    public void requestBlockUpload() {
        int retryCount = retryCounter.get();
        if (retryCount >= uploadControl.getMaxRetry()) {
            //超过了最大重试次数&&不能发起新的重试
            if (!advanceRetry()) return;
        }

        String url = buildRequestUrl();
        LiveCloudHttpParam requestParam = new LiveCloudHttpParam();
        requestParam.setMTimeout(uploadControl.getMaxTime());
        HashMap<String, String> rs = new HashMap<String, String>();
        // The object key travels as a request property, not in the URL.
        rs.put(StringDecryptor.decrypt(""), objectKey);
        requestParam.setMRequestProperty(rs);

        LCBlockUploadStep1 requestBlockHttp = new LCBlockUploadStep1(
                LCUploadManager.this,url,requestParam);
        addHttp(requestBlockHttp);
        requestBlockHttp.setCurrRetry(retryCount);
        requestBlockHttp.startUpload();

        retryCounter.addAndGet(+1);
    }

    /**
     * Counts one exhausted retry round. Once failures reach maxFailures, it reports
     * UPLOAD_RETRY_FAILED with the attempt count (maximum retries plus one) and returns false.
     * Otherwise it resets the retry counter and raises maxUpload to actualUpload, so reported
     * progress does not drop when the next round rewrites bytes.
     */
    public boolean advanceRetry() {
        failureCount++;
        if (failureCount >= maxFailures) {
            int attempted = uploadControl.getMaxRetry() + 1;
            reportError(UploadErrorCode.UPLOAD_RETRY_FAILED.getCode(), attempted + "次后，"
                    + "上传仍然失败");
            return false;
        }
        retryCounter.set(0);
        progress.updateMaxUpload();
        return true;
    }

    /**
     * Uploads the next block of one parallel lane; threadIndex must be a valid index into the
     * result's block head list, and uploadFile must already be set by startUpload.
     */
    public void startBlockStep2(ObjectRequestResult result,int threadIndex,int retryByTime) {
        String url = result.getBlockHeadList().get(threadIndex).getNextBlockUrl();
        LiveCloudHttpParam requestParam = new LiveCloudHttpParam();
        requestParam.setMTimeout(uploadControl.getMaxTime());

        LCBlockUploadStep2 uploadS2Http = new LCBlockUploadStep2(LCUploadManager.this, url, requestParam);
        addHttp(uploadS2Http);
        uploadS2Http.setMObjectRequestResult(result);
        uploadS2Http.setMMaxRetryTimes(uploadControl.getMaxRetry());
        uploadS2Http.setCurrRetryByTime(retryByTime);
        uploadS2Http.setMThreadIndex(threadIndex);
        uploadS2Http.uploadBlock(uploadFile);
    }

    /**
     * Arms the countdown before launching lanes, so a lane finishing early cannot push the count
     * below the number still running. Example: parallel 3 sets the count to 3 and starts lanes 0,
     * 1 and 2 with no time-based retries used.
     */
    public void startParallelBlocks(ObjectRequestResult result) {
        int parallel = result.getParallel();
        pendingBlockCount.set(parallel);
        commitUrl = result.getCommitURL();
        for (int blk = 0; blk < parallel; blk++) {
            startBlockStep2(result,blk,0);
        }
    }

    /**
     * Commits the uploaded blocks at commitUrl, which startParallelBlocks or resumeUpload must
     * already have set.
     */
    public void startBlockStep3(int retryByTime) {
        LiveCloudHttpParam requestParam = new LiveCloudHttpParam();
        requestParam.setMTimeout(uploadControl.getMaxTime());

        LCBlockUploadStep3 uploadS3Http = new LCBlockUploadStep3(LCUploadManager.this, commitUrl, requestParam);
        addHttp(uploadS3Http);
        uploadS3Http.setMMaxRetry(uploadControl.getMaxRetry());
        uploadS3Http.setCurrRetry(retryByTime);
        uploadS3Http.startUpload();
    }

    /**
     * 上传错误回调
     * @param code 错误码
     * @param msg  错误信息
     */
    public void reportError(int code, String msg) {
        // Errors are logged, stored, passed to the listener when one exists, and then end the
        // upload; the listener check matters because this also reports a null listener.
        Log.errorCaller(String.format(TaskApk.decrypt(""), code, msg));
        uploadError.setErrCode(code);
        uploadError.setErrMsg(msg);
        if (listener != null) {
            listener.onError(uploadError);
        }
        finishUpload();
    }

    /**
     * Passes a block's result text to the listener as a block error; the listener must be set.
     */
    public void reportResult(int blockIndex, String objectRequestResultStr) {
        listener.onBlockError(blockIndex, objectRequestResultStr);
    }

    /**
     * Counts down one finished lane; the call that brings the count to 0 starts the commit.
     * Example: with 3 lanes the third call sees 0 and starts step 3.
     */
    public void onPendingBlockDone() {
        int finished = pendingBlockCount.decrementAndGet();
        if (finished <= 0) {
            startBlockStep3(0);
        }
    }

    /**
     * Clearing finished makes isFinished return false after the upload ends; shutdown still runs
     * progress callbacks already queued but rejects new ones.
     */
    private void finishUpload() {
        finished = false;

        if (executor != null) {
            executor.shutdown();
        }
        Log.infoCaller(StringDecryptor.decrypt(""));
    }

    public String buildRequestUrl() {
        String url = candidateNames;
        // In the test environment the host is resolved and its address logged; the returned URL
        // still uses the host name.
        if (EnvFlags.testEnv) {
            String dns = resolveIp(candidateNames);
            Log.infoCaller("ip_devdiv: " + dns);
        }
        // Adds an https scheme when the host does not already start with the expected prefix.
        if (!url.toLowerCase().startsWith(StringDecryptor.decrypt(""))) {
            url = "https://" + url;
        }
        if (!url.endsWith(TaskApk.decrypt(""))) {
            url += "";
        }

        return url + "Object.request";
    }

    /**
     * Returns the resolved address as text, or the host unchanged when it cannot be resolved,
     * trimmed in both cases.
     */
    private String resolveIp(String host) {

        String ipAddressStr = host;
        try {
            InetAddress ipAddress = InetAddress.getByName(host);
            ipAddressStr = ipAddress.getHostAddress();
        } catch (UnknownHostException e) {
            Log.error(e.toString());
        }
        return ipAddressStr.trim();
    }

    /** 存放上传进度信息 */
    private static class UploadProgress {
        /**
         * Total file size; getProgress never reports more than this.
         */
        @JsonDeserialize(keyAs = AtomicLong.class)
        private final AtomicLong totalSize = new AtomicLong(0);

        @JsonDeserialize(keyAs = AtomicLong.class)
        private final AtomicLong actualUpload = new AtomicLong(0); // 实际写入总量（包括重传）
        @JsonDeserialize(keyAs = AtomicLong.class)
        private final AtomicLong maxUpload = new AtomicLong(0); // 最大实际写入量（过滤掉因重传造成的回退）

        // block个数及进度
        @JsonDeserialize(keyAs = AtomicInteger.class)
        private final AtomicInteger totalBlockNum = new AtomicInteger(0);
        @JsonDeserialize(keyAs = AtomicInteger.class)
        private final AtomicInteger blockProgress = new AtomicInteger(0); // 上传成功的块数量

        public void setActualUpload(long actualUpload) {
            Log.infoCaller("actualUpload set: "+ actualUpload);
            this.actualUpload.set(actualUpload);
        }

        public void setMaxUpload(long maxUpload) {
            this.maxUpload.set(maxUpload);
        }

        /**
         * Only ever raises the high-water mark, so a lower actualUpload after a reset never lowers
         * maxUpload. Example: actual 600 with max 400 sets max to 600.
         */
        public void updateMaxUpload() {
            if (actualUpload.get() > maxUpload.get()) {
                maxUpload.set(actualUpload.get());
            }
        }

        public void addActualUpload(long size) {
            actualUpload.addAndGet(size);
        }

        public void setTotalSize(long totalSize) {
            this.totalSize.set(totalSize);
        }

        public void incrementBlockProgress() {
            blockProgress.addAndGet(1);
        }

        public UploadProgress() {
            maxUpload.set(0);
            totalBlockNum.set(0);
            blockProgress.set(0);
        }

        /**
         * Called when the block count becomes known; block progress from any earlier layout is
         * dropped.
         */
        private void resetBlocks(int totalBlockNum) {
            this.totalBlockNum.set(totalBlockNum);
            this.blockProgress.set(0);
        }

        public long getTotalSize() {
            return this.totalSize.get();
        }

        /**
         * Takes the larger of the raw count and the high-water mark, capped at the file size.
         * Example: total 1000, max 600 and actual 200 after a reset give 600; actual 1200 from
         * retransmissions gives 1000.
         */
        public long getProgress() {
            return Math.min(Math.max(this.actualUpload.get(),this.maxUpload.get()), this.totalSize.get());
        }

        /**
         * Capped so extra block callbacks cannot show more blocks than exist.
         */
        public int getBlockProgress() { return Math.min(this.blockProgress.get(), this.totalBlockNum.get()); }

        public int getTotalBlockNum() {
            return totalBlockNum.get();
        }

        /**
         * Used on resume to reject saved progress with a non-positive size or block count, a
         * negative byte count, or a block count outside 0 to total; maxUpload is not checked.
         */
        private boolean isConsistent() {
            long totalSize = this.totalSize.get();
            long actualUpload = this.actualUpload.get();
            int totalBlockNum = this.totalBlockNum.get();
            int blockProgress = this.blockProgress.get();
            if (totalSize <= 0 || actualUpload < 0 ||totalBlockNum <= 0 ||blockProgress < 0 || blockProgress > totalBlockNum)
                return false;
            return true;
        }

        /**
         * A layout with no blocks is never complete, so an empty record cannot lead straight to a
         * commit.
         */
        public boolean isAllBlocksUploaded() {
            if (totalBlockNum.get() <= 0) return false;
            return totalBlockNum.get() == blockProgress.get();
        }

        /**
         * Returns null for blank text or a JSON error, which loadRecorderCache treats as an
         * invalid record.
         */
        public static UploadProgress fromJson(String json) {
            if (StringUtils2.isBlank(json)) return null;
            ObjectMapper mapper = new JsonMapper();
            try {
                UploadProgress instance = mapper.readValue(json, UploadProgress.class);
                return instance;
            } catch (JsonProcessingException e) {
                Log.error(e + "");
                return null;
            }
        }
        /**
         * Returns null on failure, which makes saveRecorder skip saving.
         */
        public synchronized String toJson() {
            ObjectMapper mapper = new JsonMapper();
            try {
                return mapper.writeValueAsString(this);
            } catch (JsonProcessingException e) {
                Log.errorWithTags(e);
                return null;
            }
        }
    }

}
