/*
 * Wraps a delegate DAO for TaskApkPlugin task records. Reads are keyed by a given key together
 * with AppState.getLastPackage() and return null when allEmpty holds for them. Writes check task
 * id and qid, plus the plugin info key for save, and then call dao.insert, dao.merge or
 * dao.update. Each of these succeeds only on a result of exactly 1.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomApkPluginTaskLogResult;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class TaskApkPluginDao extends BaseRepository<com.qihoo.jiagu.db.dao.TaskApkPluginDao> {
    public static TaskApkPluginDao getInstance() {
        return TaskApkPluginDaoHolder.INSTANCE.get();
    }

    TaskApkPluginDao() {
        dao = new com.qihoo.jiagu.db.dao.impl.TaskApkPluginDao();
    }

    public boolean save(TaskApkPlugin taskApkPlugin, EntityManager entityManager) {
        // This is the only write that also requires the plugin info key, and it calls dao.insert.
        if (taskApkPlugin != null && !StringUtils2.allEmpty(taskApkPlugin.getApkPluginInfoKey(), taskApkPlugin.getTaskId(), taskApkPlugin.getQid()) && dao.insert(taskApkPlugin, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public boolean updateDefault(TaskApkPlugin taskApkPlugin) {
        // Goes through save, so this default update path is an insert.
        return save(taskApkPlugin, null);
    }

    public boolean update(TaskApkPlugin taskApkPlugin, EntityManager entityManager) {
        // Requires only task id and qid and calls dao.merge.
        if (taskApkPlugin != null && !StringUtils2.allEmpty(taskApkPlugin.getTaskId(), taskApkPlugin.getQid()) && dao.merge(taskApkPlugin, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public void deleteAll(List<String> list, EntityManager entityManager) {
        // Does nothing, and logs nothing, when allNull is true for the list.
        if (!ListUtils.allNull(list)) {
            dao.removeByIds(list, entityManager);
        }
    }

    public TaskApkPlugin findByKey(String key) {
        return findByKey(key, null);
    }

    public void deleteAll(List<String> list) {
        deleteAll(list, null);
    }

    public TaskApkPlugin findByKey(String key, EntityManager entityManager) {
        // The key and the current package both go to the delegate as lookup arguments.
        if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(key, AppState.getLastPackage(), entityManager);
    }

    public CustomApkPluginTaskLogResult findLogByKey(String key, EntityManager entityManager) {
        if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return null;
        }
        return dao.queryLogResult(key, AppState.getLastPackage(), entityManager);
    }

    public List<TaskApkPlugin> findAll() {
        // listByKey takes no manager. Without a package this logs an error and returns null.
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(ConfigAab.decode(""));
        return null;
    }

    public boolean update(TaskApkPlugin taskApkPlugin) {
        return update(taskApkPlugin, null);
    }

    public boolean existsDefault(TaskApkPlugin taskApkPlugin) {
        // Despite its name, this writes: it calls dao.update with a null manager.
        if (taskApkPlugin != null && !StringUtils2.allEmpty(taskApkPlugin.getTaskId(), taskApkPlugin.getQid()) && dao.update(taskApkPlugin, null) == 1) {
            return true;
        }
        return false;
    }

    public CustomApkPluginTaskLogResult findLogByKey(String key) {
        return findLogByKey(key, null);
    }
}
