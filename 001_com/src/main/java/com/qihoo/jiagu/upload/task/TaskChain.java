package com.qihoo.jiagu.upload.task;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.config.Described;
import com.qihoo.jiagu.db.entity.TaskRecord;
import com.qihoo.jiagu.http2.HttpResponseHolder;
import com.qihoo.jiagu.network.callback.BaseRequest;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.ProtectStatus;
import com.qihoo.jiagu.network.progress.TransferNotifier;
import com.qihoo.jiagu.network.progress.TransferReporter;
import com.qihoo.jiagu.progress.ProgressQuery;
import com.qihoo.jiagu.signing.SigningBase;
import com.qihoo.jiagu.task.TaskHandlerBase;
import com.qihoo.jiagu.task3.Group;
import com.qihoo.jiagu.ui2.MainFrame;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * 一类加固任务的列表和流水线。每个任务依次经过：上传（分块上传失败时经代理重传一次）、
 * 轮询加固进度（服务端要求重新加固时重新上传）、下载加固结果（失败时重下一次）、可选的下载后处理（签名或多渠道打包），然后完成。
 * 上传和下载的回调先交给产品自己的监听器，监听器处理完一次失败后若没有发起重试，任务记为失败；
 * 只有失败或已完成的任务可以重试。
 */
public abstract class TaskChain<T extends TaskRecord, R extends TaskHandlerBase> extends AbstractTaskHandler<T> {

    /** 任务所处的环节 */
    public enum Stage {
        UPLOADING, PROTECTING, DOWNLOADING, FOLLOW_UP, DONE, FAILED
    }

    /** 回调所属的任务，在转发回调和下载后处理期间设置 */
    private static final ThreadLocal<String> current = new ThreadLocal<>();

    private final Map<String, Stage> stages = new ConcurrentHashMap<>();
    private final Map<String, Integer> attempts = new ConcurrentHashMap<>();
    private final Set<String> proxyRetried = ConcurrentHashMap.newKeySet();
    private final Set<String> downloadRetried = ConcurrentHashMap.newKeySet();
    private final Map<String, ProgressQuery<?>> queries = new ConcurrentHashMap<>();
    /** 产品的上传任务，按任务ID */
    protected final R runners;
    /** 开启加固后服务端返回的键，为空表示还没上传 */
    private final Function<T, String> infoKey;

    protected TaskChain(ProductType productType, R runners, Function<T, String> infoKey) {
        super();
        this.progress = productType;
        this.runners = runners;
        this.infoKey = infoKey;
    }

    /** 新任务：补全文件信息、任务ID */
    protected abstract T fill(T task);

    protected abstract void save(T task);

    protected abstract List<T> loadAll();

    protected abstract void delete(List<String> ids);

    /** 登记上传任务 */
    protected abstract void register(T task);

    protected abstract TransferReporter newReporter(String id, T task);

    protected abstract TransferNotifier newNotifier(String id, T task);

    /** 上传；proxy 为 true 时经代理上传 */
    protected void runUpload(String id, boolean proxy) {
        // the upload task's release() starts the upload, resume() goes through the proxy
        if (proxy) {
            runners.resumeTask(id);
        } else {
            runners.cancelTask(id);
        }
    }

    /** 取加固结果并下载：上传任务的 afterUpload() */
    protected void runDownload(String id) {
        runners.startTask(id);
    }

    protected void stopRunner(String id) {
        runners.removeTask(id);
    }

    /** 产品的加固进度查询 */
    protected ProgressQuery<?> newQuery() {
        return ProgressQuery.of(progress);
    }

    /** 下载后处理：上传任务的 onFinish()，完成时由处理结果的回调调用 notifyTaskFinished */
    protected void runFollowUp(String id) {
        runners.pauseTask(id);
    }

    protected void attach(MainFrame[] frames) {
        if (frames != null && frames.length > 0 && frames[0] != null) {
            this.context = frames[0];
        }
    }

    public List<T> getTasks() {
        return items;
    }

    @Override
    public T findTask(String id) {
        synchronized (items) {
            for (T task : items) {
                if (task.getTaskId().equals(id)) {
                    return task;
                }
            }
        }
        return null;
    }

    public T getTask(String id) {
        return findTask(id);
    }

    public Stage getStage(String id) {
        return stages.get(id);
    }

    /**
     * 从数据库载入任务列表
     */
    public void load() {
        List<T> tasks = loadAll();
        synchronized (items) {
            items.clear();
            if (tasks != null) {
                items.addAll(tasks);
            }
        }
    }

    /**
     * 加入新任务并开始；fill 为 true 时先补全任务信息
     */
    public void add(T task, boolean fill) {
        if (fill) {
            task = fill(task);
        }
        save(task);
        synchronized (items) {
            T old = findTask(task.getTaskId());
            if (old != null) {
                items.remove(old);
            }
            items.add(task);
        }
        start(task);
    }

    /**
     * 重试失败或已结束的任务：已有 infoKey 的从轮询加固进度开始，否则重新上传
     */
    public boolean retry(String id) {
        T task = findTask(id);
        Stage stage = stages.get(id);
        if (task == null || isActive(stage)) {
            return false;
        }
        start(task);
        return true;
    }

    public void remove(String id) {
        T task = findTask(id);
        stopQuery(id);
        stopRunner(id);
        stages.remove(id);
        if (task != null) {
            removeItem(task);
        }
        List<String> ids = new ArrayList<>();
        ids.add(id);
        delete(ids);
    }

    /**
     * 用数据库里的记录刷新列表中的这些任务
     */
    public void refresh(List<?> ids) {
        List<T> stored = loadAll();
        if (stored == null) {
            return;
        }
        synchronized (items) {
            for (T fresh : stored) {
                if (ids.contains(fresh.getTaskId())) {
                    int index = items.indexOf(findTask(fresh.getTaskId()));
                    if (index >= 0) {
                        items.set(index, fresh);
                    }
                }
            }
        }
    }

    /**
     * 停止任务，之后可以重试
     */
    public void stop(String id) {
        stopQuery(id);
        stopRunner(id);
        if (stages.containsKey(id)) {
            stages.put(id, Stage.FAILED);
        }
    }

    /**
     * 停止所有进行中的任务
     */
    public void shutdown() {
        for (Map.Entry<String, Stage> entry : stages.entrySet()) {
            if (isActive(entry.getValue())) {
                stop(entry.getKey());
            }
        }
    }

    public boolean isIdle() {
        for (Stage stage : stages.values()) {
            if (isActive(stage)) {
                return false;
            }
        }
        return true;
    }

    protected void start(T task) {
        String id = task.getTaskId();
        proxyRetried.remove(id);
        downloadRetried.remove(id);
        register(task);
        runners.forwardProgress(id, new ChainReporter(id, newReporter(id, task)));
        runners.forwardResult(id, new ChainNotifier(id, newNotifier(id, task)));
        if (StringUtils2.isBlank(infoKey.apply(task))) {
            move(id, Stage.UPLOADING);
            runUpload(id, false);
        } else {
            onUploaded(id);
        }
    }

    public void updateStatus(String id, Described status, String text) {
        T task = findTask(id);
        if (task != null && status != null) {
            task.setTaskStatus(status.getCode());
            task.setStatus(text);
        }
    }

    public void setStatus(String id, Described status, String text) {
        updateStatus(id, status, text);
    }

    /** 上传完成，开始轮询加固进度 */
    public void onUploaded(String id) {
        T task = findTask(id);
        if (task == null) {
            return;
        }
        move(id, Stage.PROTECTING);
        poll(id, infoKey.apply(task), newQuery());
    }

    private <P extends AbstractIBaseParser & ProtectStatus> void poll(String id, String infoKey, ProgressQuery<P> query) {
        queries.put(id, query);
        query.start(infoKey, new BaseRequest<P>() {
            @Override
            public void dispatch() {
                onProgress(id, query);
            }
        });
    }

    /** 进度应答：完成时下载，要求重新加固时重新上传，失败时任务失败，否则继续轮询 */
    private void onProgress(String id, ProgressQuery<?> query) {
        ProgressQuery.Result result = query.getResult();
        if (result == ProgressQuery.Result.RUNNING || !queries.remove(id, query)) {
            return;
        }
        if (result == ProgressQuery.Result.DONE) {
            move(id, Stage.DOWNLOADING);
            runDownload(id);
        } else if (result == ProgressQuery.Result.RETRY) {
            move(id, Stage.UPLOADING);
            runUpload(id, false);
        } else {
            stages.put(id, Stage.FAILED);
            updateStatus(id, ApkStatusCodes.PROTECT_FAILED, query.getMessage());
        }
    }

    private void stopQuery(String id) {
        ProgressQuery<?> query = queries.remove(id);
        if (query != null) {
            query.stop();
        }
    }

    /** 上传失败后经代理重传，每次开始任务只重传一次 */
    public void retryUpload(String id) {
        if (proxyRetried.add(id)) {
            move(id, Stage.UPLOADING);
            runUpload(id, true);
        }
    }

    /** 下载失败后重下，每次开始任务只重下一次 */
    public void retryDownload(String id) {
        if (downloadRetried.add(id)) {
            move(id, Stage.DOWNLOADING);
            runDownload(id);
        }
    }

    /** 任务带的签名配置，下载后用它签名；没有时为 null */
    protected Object signConfigOf(T task) {
        return null;
    }

    /** 下载后是否还有本地处理：任务带签名配置时签名 */
    public boolean hasFollowUp(String id) {
        T task = findTask(id);
        return task != null && signConfigOf(task) != null;
    }

    public void startFollowUp(String id) {
        move(id, Stage.FOLLOW_UP);
        Thread worker = new Thread(() -> {
            current.set(id);
            try {
                runFollowUp(id);
            } catch (Exception e) {
                Log.error(id + " " + e);
                stages.put(id, Stage.FAILED);
            } finally {
                current.remove();
            }
        });
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * 当前回调所属的任务完成；所有任务都结束后询问是否打开输出目录
     */
    @Override
    public void notifyTaskFinished() {
        String id = current.get();
        if (id != null) {
            stages.put(id, Stage.DONE);
        }
        if (isIdle()) {
            super.notifyTaskFinished();
        }
    }

    private static boolean isActive(Stage stage) {
        return stage == Stage.UPLOADING || stage == Stage.PROTECTING || stage == Stage.DOWNLOADING || stage == Stage.FOLLOW_UP;
    }

    private void move(String id, Stage stage) {
        stages.put(id, stage);
        attempts.merge(id, 1, Integer::sum);
    }

    private int attempt(String id) {
        return attempts.getOrDefault(id, 0);
    }

    /** 监听器处理完失败后没有开始新的尝试，任务失败 */
    private void afterFailure(String id, int before) {
        if (attempt(id) == before) {
            stages.put(id, Stage.FAILED);
        }
    }

    private void afterDownload(String id) {
        if (stages.get(id) == Stage.DOWNLOADING) {
            stages.put(id, Stage.DONE);
        }
    }

    /**
     * 下载后签名的结果：写进任务状态，任务完成
     */
    protected class SignGroup extends Group<SigningBase> {
        public SignGroup(String id) {
            super(id, "");
        }

        @Override
        public synchronized void addAll(String name, ArrayList<SigningBase> results) {
            for (SigningBase result : results) {
                updateStatus(label, result.isDebuggable() ? ApkStatusCodes.DONE : ApkStatusCodes.SIGN_FAILED, result.getOutputPath());
            }
            notifyTaskFinished();
        }
    }

    /**
     * 把上传回调转给产品的监听器
     */
    class ChainReporter extends TransferReporter {
        private final String id;
        private final TransferReporter target;

        ChainReporter(String id, TransferReporter target) {
            super(id, progress);
            this.id = id;
            this.target = target;
        }

        @Override
        public void onStart(String tag) {
            current.set(id);
            try {
                target.onStart(tag);
            } finally {
                current.remove();
            }
        }

        @Override
        public void reportFailure(String tag) {
            current.set(id);
            try {
                target.reportFailure(tag);
            } finally {
                current.remove();
            }
        }

        @Override
        public void updateProgress(String tag, long current, long total) {
            target.updateProgress(tag, current, total);
        }

        @Override
        public void reportStatus(int code, String message) {
            target.reportStatus(code, message);
        }

        @Override
        public void reportResult(String tag, int code, String message, boolean retry) {
            int before = attempt(id);
            current.set(id);
            try {
                target.reportResult(tag, code, message, retry);
            } finally {
                current.remove();
            }
            afterFailure(id, before);
        }

        @Override
        public void reportMessage(String tag, String infoKey) {
            current.set(id);
            try {
                target.reportMessage(tag, infoKey);
            } finally {
                current.remove();
            }
        }

        @Override
        public void resetSentCache() {
            target.resetSentCache();
        }
    }

    /**
     * 把下载回调转给产品的监听器
     */
    class ChainNotifier extends TransferNotifier {
        private final String id;
        private final TransferNotifier target;

        ChainNotifier(String id, TransferNotifier target) {
            super(id, progress);
            this.id = id;
            this.target = target;
        }

        @Override
        public void onStart(String tag) {
            target.onStart(tag);
        }

        @Override
        public void reportFailure(String tag) {
            target.reportFailure(tag);
        }

        @Override
        public void updateProgress(String tag, long total, long current, boolean done) {
            target.updateProgress(tag, total, current, done);
        }

        @Override
        public void reportResult(String tag, int code, String message, boolean retry) {
            int before = attempt(id);
            current.set(id);
            try {
                target.reportResult(tag, code, message, retry);
            } finally {
                current.remove();
            }
            afterFailure(id, before);
        }

        @Override
        public void reportFile(String tag, File file) {
            current.set(id);
            try {
                target.reportFile(tag, file);
            } finally {
                current.remove();
            }
            afterDownload(id);
        }

        @Override
        public void reportComplete(String tag, HttpResponseHolder<File> response) {
            current.set(id);
            try {
                target.reportComplete(tag, response);
            } finally {
                current.remove();
            }
            afterDownload(id);
        }
    }
}
