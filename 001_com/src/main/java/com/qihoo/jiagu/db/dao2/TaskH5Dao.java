/*
 * Wraps a delegate DAO for TaskH5 task records. Lookups and log queries combine a key with
 * AppState.getLastPackage() and return null when allEmpty holds for them. The write methods check
 * task id and qid, and save also checks the H5 info key. Which delegate write is called differs
 * from what each method name suggests.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomH5TaskLogResult;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.ui.config2.TemplateDownloader;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class TaskH5Dao extends BaseRepository<com.qihoo.jiagu.db.dao.TaskH5Dao> {
    public CustomH5TaskLogResult findLogByKey(String key) {
        return findLogByKey(key, null);
    }

    TaskH5Dao() {
        dao = new com.qihoo.jiagu.db.dao.impl.TaskH5Dao();
    }

    public boolean save(TaskH5 taskH5, EntityManager entityManager) {
        // Calls dao.update, and it also requires the H5 info key.
        if (taskH5 != null && !StringUtils2.allEmpty(taskH5.getH5InfoKey(), taskH5.getTaskId(), taskH5.getQid()) && dao.update(taskH5, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public TaskH5 findByKey(String key) {
        return findByKey(key, null);
    }

    public void deleteAll(List<String> list) {
        deleteAll(list, null);
    }

    public boolean updateDefault(TaskH5 taskH5) {
        // Goes through save, so this default path calls dao.update.
        return save(taskH5, null);
    }

    public void deleteAll(List<String> list, EntityManager entityManager) {
        // Skips the delete, without logging, when allNull is true for the list.
        if (!ListUtils.allNull(list)) {
            dao.removeByIds(list, entityManager);
        }
    }

    public TaskH5 findByKey(String key, EntityManager entityManager) {
        if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(key, AppState.getLastPackage(), entityManager);
    }

    public boolean update(TaskH5 taskH5) {
        return update(taskH5, null);
    }

    public static TaskH5Dao getInstance() {
        return TaskH5DaoHolder.INSTANCE.get();
    }

    public boolean existsDefault(TaskH5 taskH5) {
        // Despite its name, this writes: it calls dao.merge with a null manager.
        if (taskH5 != null && !StringUtils2.allEmpty(taskH5.getTaskId(), taskH5.getQid()) && dao.merge(taskH5, null) == 1) {
            return true;
        }
        return false;
    }

    public CustomH5TaskLogResult findLogByKey(String key, EntityManager entityManager) {
        if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
            return null;
        }
        return dao.queryLogResult(key, AppState.getLastPackage(), entityManager);
    }

    public List<TaskH5> findAll() {
        // Without a package this logs an error and returns null. Otherwise listByKey is called
        // without a manager.
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {
            return dao.listByKey(AppState.getLastPackage());
        }
        Log.error(TemplateDownloader.decodeString(""));
        return null;
    }

    public boolean update(TaskH5 taskH5, EntityManager entityManager) {
        // Calls dao.insert, so both update overloads reach the insert path.
        if (taskH5 != null && !StringUtils2.allEmpty(taskH5.getTaskId(), taskH5.getQid()) && dao.insert(taskH5, entityManager) == 1) {
            return true;
        }
        return false;
    }
}
