/*
 * Wraps IosTaskDaoImpl in one shared instance that writes iOS task rows by merge, insert or
 * update, and reads them by key within AppState's last package. Each write returns true only when
 * the store reports exactly one row. Lookups and the log-result query return null when the key and
 * package are both reported empty, and listing returns null when no package is set. Most
 * one-argument overloads pass a null EntityManager to their two-argument form.
 */
package com.qihoo.jiagu.db.dao2;

import com.app.common.text.ExtraEntry;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomIosTaskLogResult;
import com.qihoo.jiagu.db.dao.impl.IosTaskDaoImpl;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class TaskIosDao extends BaseRepository<com.qihoo.jiagu.db.dao.TaskIosDao> {
    TaskIosDao() {
        dao = new IosTaskDaoImpl();
    }

    public static TaskIosDao getInstance() {
        return Holder.INSTANCE.getInstance();
    }

    // Holds the single shared instance.
    private enum Holder {
        INSTANCE;

        private final TaskIosDao instance = new TaskIosDao();

        TaskIosDao getInstance() {
            return instance;
        }
    }


    public boolean exists(TaskIos taskIos) {
        return exists(taskIos, null);
    }


    /**
     * Merges only a non-null task, and its guard also includes the iOS info key along with task id
     * and qid. Exactly one affected row gives true.
     */
    public boolean exists(TaskIos taskIos, EntityManager entityManager) {
        if (taskIos != null) {
            if (!StringUtils2.allEmpty(taskIos.getIosInfoKey(), taskIos.getTaskId(), taskIos.getQid())) {
                int result = dao.merge(taskIos, entityManager);
                if (result == 1) return true;
            }
        }
        return false;
    }

    /**
     * Has no EntityManager overload and inserts with null itself. Only task id and qid are
     * checked.
     */
    public boolean checkExists(TaskIos taskIos) {
        if (taskIos != null) {
            if (!StringUtils2.allEmpty(taskIos.getTaskId(), taskIos.getQid())) {
                int result = dao.insert(taskIos, null);
                if (result == 1) return true;
            }
        }
        return false;
    }

    public boolean saveNew(TaskIos taskIos) {
        return saveNew(taskIos, null);
    }

    /**
     * Updates through dao.update under the same task id/qid guard as checkExists. A result other
     * than 1 gives false.
     */
    public boolean saveNew(TaskIos taskIos, EntityManager entityManager) {
        if (taskIos != null) {
            if (!StringUtils2.allEmpty(taskIos.getTaskId(), taskIos.getQid())) {
                int result = dao.update(taskIos, entityManager);
                if (result == 1) return true;
            }
        }
        return false;
    }

    /**
     * A missing package logs an error and returns null.
     */
    public List<TaskIos> findAll() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(ExtraEntry.decode(""));
        return null;
    }

    public TaskIos findTaskIos(String key) {
        return findTaskIos(key, null);
    }

    /**
     * Looks up by the given key together with the last package. It returns null when allEmpty
     * reports both as empty.
     */
    public TaskIos findTaskIos(String key, EntityManager entityManager) {
        if (!StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return dao.findByKeys(key, AppState.getLastPackage(), entityManager);
        }
        return null;
    }

    public void deleteByIds(List<String> ids) {
        deleteByIds(ids, null);
    }

    /**
     * Returns nothing, so callers cannot tell whether removeByIds ran or the list was rejected by
     * allNull.
     */
    public void deleteByIds(List<String> ids, EntityManager entityManager) {
        if (!ListUtils.allNull(ids)) {
            dao.removeByIds(ids, entityManager);
        }
    }


    public CustomIosTaskLogResult findTaskLog(String key) {
        return findTaskLog(key, null);
    }

    /**
     * Queries the log result for the key within the last package. It returns null under the same
     * guard as findTaskIos.
     */
    public CustomIosTaskLogResult findTaskLog(String key, EntityManager entityManager) {
        if (!StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return dao.queryLogResult(key, AppState.getLastPackage(), entityManager);
        }
        return null;
    }
}
