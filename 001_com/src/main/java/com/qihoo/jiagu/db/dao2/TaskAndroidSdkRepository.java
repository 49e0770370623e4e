/*
 * Stores Android SDK task records through a singleton over a TaskAndroidSdk DAO. Most lookups are
 * scoped to the current app by pairing the caller's sdkInfoKey with AppState.getLastPackage(),
 * while listSdkTasks returns every task whatever its app. Writes validate the entity's identifying
 * fields and return true only when the DAO reports exactly one affected row. Several one-argument
 * methods forward to a two-argument one with a null EntityManager.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomAndroidSdkTaskLogResult;
import com.qihoo.jiagu.db.dao.TaskAndroidSdkDao;
import com.qihoo.jiagu.db.dao.impl.TaskAndroidSdkDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class TaskAndroidSdkRepository extends BaseRepository<TaskAndroidSdkDao> {
    TaskAndroidSdkRepository() {
        dao = new TaskAndroidSdkDaoImpl();
    }

    public static TaskAndroidSdkRepository getInstance() {
        return TaskAndroidSdkRepositoryHolder.INSTANCE.get();
    }

    public List<TaskAndroidSdk> listSdkTasks() {
        return dao.listAll();
    }

    public List<TaskAndroidSdk> listSdkTasksForApp() {
        // Unlike the other package-scoped lookups, this one logs an error before returning null,
        // and it queries without an EntityManager.
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            Log.error(ConfigClient.decode(""));
            return null;
        }
        return dao.listByKey(AppState.getLastPackage());
    }

    public TaskAndroidSdk findByKeyDefault(String sdkInfoKey) {
        return findByKey(sdkInfoKey, null);
    }

    public TaskAndroidSdk findByKey(String sdkInfoKey, EntityManager entityManager) {
        // The key and the package go into one allEmpty check; when it holds, null comes back
        // before any query.
        if (StringUtils2.allEmpty(sdkInfoKey, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(sdkInfoKey, AppState.getLastPackage(), entityManager);
    }

    public CustomAndroidSdkTaskLogResult findSdkTaskLogByKey(String sdkInfoKey) {
        return logSdkPatchInfo(sdkInfoKey, null);
    }

    /**
     * @param entityManager JPA 实体管理器
     */
    public CustomAndroidSdkTaskLogResult logSdkPatchInfo(String sdkInfoKey, EntityManager entityManager) {
        // 输入验证
        if (StringUtils2.allEmpty(sdkInfoKey, AppState.getLastPackage())) {
            return null;
        }

        return dao.queryLogResult(sdkInfoKey, AppState.getLastPackage(), entityManager);
    }

    public void purgeSdkTasksDefault(List<String> ids) {
        purgeSdkTasks(ids, null);
    }

    /**
     * @param em JPA 实体管理器
     */
    public void purgeSdkTasks(List<String> ids, EntityManager em) {
        // When ListUtils.allNull holds, the call returns quietly with no log, unlike
        // deleteChannels.
        if (ListUtils.allNull(ids)) {
            return;
        }
        dao.removeByIds(ids, em);
    }

    public boolean revokeSdkTask(TaskAndroidSdk entity) {
        // Forwards to updateSdkTaskStatus, a plain DAO update of the whole entity.
        return updateSdkTaskStatus(entity, null);
    }

    /**
     * @param entityManager JPA 实体管理器
     */
    public boolean updateSdkTaskStatus(TaskAndroidSdk entity, EntityManager entityManager) {
        // 输入验证
        if (entity == null || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // 执行更新
        return dao.update(entity, entityManager) == 1;
    }

    /**
     * @param entity 要插入的实体
     */
    public boolean saveSdkTaskDefault(TaskAndroidSdk entity) {
        return insertSdkTask(entity, null);
    }

    /**
     * @param entity  要插入的实体
     * @param entityManager JPA 实体管理器
     */
    public boolean insertSdkTask(TaskAndroidSdk entity, EntityManager entityManager) {
        // Insert checks sdkInfoKey as well as taskId and qid, while the update, purge and upsert
        // paths need only taskId and qid.
        if (entity == null || StringUtils2.allEmpty(entity.getSdkInfoKey(), entity.getTaskId(), entity.getQid())) {
            return false;
        }
        return dao.insert(entity, entityManager) == 1;
    }

    public boolean markSdkTaskDone(TaskAndroidSdk entity) {
        // 输入验证
        if (entity == null || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // Calls purge with a null EntityManager; there is no variant of this method that takes
        // one.
        return dao.purge(entity, null) == 1;
    }

    public boolean updateSdkTaskInfo(TaskAndroidSdk entity) {
        // 输入验证
        if (entity == null || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // 执行更新
        return dao.upsert(entity, null) == 1;
    }
}
