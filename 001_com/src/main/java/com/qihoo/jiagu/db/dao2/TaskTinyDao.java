/*
 * Wraps a delegate DAO for TaskTiny task records, scoped by AppState.getLastPackage(). Lookups and
 * log queries pass a key plus the package and return null when allEmpty holds for them. Writes
 * require task id and qid, plus the tiny info key for save. They then call dao.insert, dao.update
 * or dao.merge and succeed only on a result of exactly 1.
 */
package com.qihoo.jiagu.db.dao2;

import com.torsara.config.loader.BaseConfigLoader;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomTinyTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class TaskTinyDao extends BaseRepository<com.qihoo.jiagu.db.dao.TaskTinyDao> {
    public static TaskTinyDao getInstance() {
        return TaskTinyDaoHolder.INSTANCE.get();
    }

    TaskTinyDao() {
        dao = new com.qihoo.jiagu.db.dao.impl.TaskTinyDaoImpl();
    }

    public void deleteAll(List<String> list) {
        deleteAll(list, null);
    }

    public TaskTiny findByKey(String key, EntityManager entityManager) {
        if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(key, AppState.getLastPackage(), entityManager);
    }

    public void deleteAll(List<String> list, EntityManager entityManager) {
        // When allNull is true for the list, no delete is made and nothing is logged.
        if (!ListUtils.allNull(list)) {
            dao.removeByIds(list, entityManager);
        }
    }

    public boolean updateDefault(TaskTiny taskTiny) {
        // Goes through save, so this default update path calls dao.insert.
        return save(taskTiny, null);
    }

    public CustomTinyTaskLogResult findLogByKey(String key, EntityManager entityManager) {
        if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return null;
        }
        return dao.queryLogResult(key, AppState.getLastPackage(), entityManager);
    }

    public boolean update(TaskTiny taskTiny) {
        return update(taskTiny, null);
    }

    public boolean saveDefault(TaskTiny taskTiny) {
        // Uses dao.merge with a null manager, unlike save, which uses dao.insert.
        if (taskTiny != null && !StringUtils2.allEmpty(taskTiny.getTaskId(), taskTiny.getQid()) && dao.merge(taskTiny, null) == 1) {
            return true;
        }
        return false;
    }

    public List<TaskTiny> findAll() {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            // Without a package this logs an error and returns null instead of an empty list.
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(BaseConfigLoader.decodeText(""));
        return null;
    }

    public TaskTiny findByKey(String key) {
        return findByKey(key, null);
    }

    public boolean save(TaskTiny taskTiny, EntityManager entityManager) {
        // This is the only write that also requires the tiny info key.
        if (taskTiny != null && !StringUtils2.allEmpty(taskTiny.getTinyInfoKey(), taskTiny.getTaskId(), taskTiny.getQid()) && dao.insert(taskTiny, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public CustomTinyTaskLogResult findLogByKey(String key) {
        return findLogByKey(key, null);
    }

    public boolean update(TaskTiny taskTiny, EntityManager entityManager) {
        // Calls dao.update and needs only task id and qid.
        if (taskTiny != null && !StringUtils2.allEmpty(taskTiny.getTaskId(), taskTiny.getQid()) && dao.update(taskTiny, entityManager) == 1) {
            return true;
        }
        return false;
    }
}
