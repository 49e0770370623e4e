/*
 * Process-wide singleton that queues Sign jobs onto two static fixed pools: two threads for normal
 * jobs and one for jobs with bRecoveryOrg true. Only normal jobs' Futures are kept by id, so
 * getTask, Cancel and Remove reach only those. Cancellation uses cancel(false), so a job already
 * running finishes, callbacks included. Only jobs still queued are kept from starting.
 */
package com.qihoo.jiagu.sign;

import com.qihoo.jiagu.db.SignInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SignMgr {
    private static SignMgr instance = null;

    private SignMgr() {
    }

    public static synchronized SignMgr getInstance() {
        if (instance == null) {
            instance = new SignMgr();
        }
        return instance;
    }

    private static final int DEFAULT_POOL_SIZE = 2;
    private static final int ANOTHER_POOL_SIZE = 1;
    static ExecutorService mExecutor = Executors.newFixedThreadPool(DEFAULT_POOL_SIZE);
    static ExecutorService mExecutorAnother = Executors.newFixedThreadPool(ANOTHER_POOL_SIZE);

    /**
     * Entries leave only through Remove or RemoveAll, so finished jobs' Futures stay until then.
     */
    private HashMap<String, Future<?>> tasksHashMap = new HashMap<String, Future<?>>();

    public Future<?> getTask(String id) {
        Future<?> task = tasksHashMap.get(id);
        return task;
    }

    public void AddSign(String id, String inApkPath, String outApkPath, String diffApkPath, SignInfo signInfo,
                        Boolean bRecoveryOrg, BaseSignCallback callback) {
        Sign signItem = new Sign(id);
        signItem.setParam(inApkPath, outApkPath, diffApkPath, signInfo, bRecoveryOrg, callback);
        // Recovery jobs run one at a time and are not recorded, so getTask returns null for their
        // id.
        if (bRecoveryOrg) {
            mExecutorAnother.submit(signItem);
        } else {
            // A repeated id overwrites the stored Future, leaving the earlier job unreachable
            // through Cancel.
            tasksHashMap.put(id, mExecutor.submit(signItem));
        }

    }

    /**
     * 取消任务
     */
    public void Cancel(String id) {
        Future<?> task = getTask(id);
        if (task != null) {
            // An unknown id is a no-op, and cancelling a finished Future changes nothing.
            task.cancel(false);
        }
    }

    /**
     * 移除任务
     */
    public void Remove(String id) {
        // Cancel must run before removal because it finds the Future through the map.
        this.Cancel(id);
        tasksHashMap.remove(id);
    }

    public void RemoveAll() {
        // Cancelling before clearing is required, since CancelAll walks the map's entries.
        this.CancelAll();
        tasksHashMap.clear();
    }

    public void CancelAll() {

        Iterator<Map.Entry<String, Future<?>>> iter = tasksHashMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
            Future<?> task = (Future<?>) entry.getValue();
            task.cancel(false);
        }

    }

}
