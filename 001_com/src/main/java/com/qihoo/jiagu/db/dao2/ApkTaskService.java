/*
 * Guards and forwards TaskApk lookups, removals, inserts, updates, merges and listings to a
 * TaskApkDao, scoping keyed lookups and lists by AppState.getLastPackage(). One-argument overloads
 * pass a null EntityManager to their two-argument forms, and doh reaches the DAO unchanged.
 * Boolean writes succeed only when the DAO returns 1; a failed guard returns false, null or
 * nothing before any DAO call.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomApkTaskLogResult;
import com.qihoo.jiagu.db.dao.TaskApkDao;
import com.qihoo.jiagu.db.dao.impl.TaskApkDaoImpl;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.signing.SigningBase;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ApkTaskService extends BaseRepository<TaskApkDao> {
    
    /**
     * Sets the inherited dao field used by every call below; being package-private, code outside
     * this package goes through getInstance.
     */
    ApkTaskService() {
        dao = new TaskApkDaoImpl();
    }
    
    public static ApkTaskService getInstance() {
        return ApkTaskServiceHolder.INSTANCE.get();
    }
    
    public TaskApk findApk(String taskId) {
        return findApk(taskId, null);
    }
    
    public TaskApk findApk(String taskId, EntityManager doh) {
        // Returns null before querying when StringUtils2.allEmpty holds for taskId and the last
        // package.
        if (StringUtils2.allEmpty(taskId, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(taskId, AppState.getLastPackage(), doh);
    }
    
    public void removeApk(TaskApk entity) {
        removeApk(entity, null);
    }
    
    public void removeApk(TaskApk entity, EntityManager doh) {
        if (entity == null
                || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return;
        }
        // Removal returns nothing, so to the caller a rejected entity and a completed DAO call
        // look the same.
        dao.remove(entity, doh);
    }
    
    public boolean existsApk(TaskApk entity) {
        // Delegates to isMatched, so the result comes from dao.merge under the three-key guard.
        return isMatched(entity, null);
    }
    
    public boolean exists(TaskApk entity) {
        if (entity == null
                || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // Always inserts with a null EntityManager, since exists has no overload that takes one.
        return dao.insert(entity, null)
                == 1;
    }
    
    public boolean existsApk(TaskApk entity, EntityManager doh) {
        if (entity == null
                || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // This two-argument form updates; it and exists2 are the only paths that reach dao.update.
        return dao.update(entity, doh) == 1;
    }
    
    public boolean exists2(TaskApk entity) {
        return existsApk(entity, null);
    }
    
    public boolean isMatched(TaskApk entity, EntityManager doh) {
        if (entity == null
                || StringUtils2.allEmpty(entity.getApkInfoKey(), entity.getTaskId(), entity.getQid())) {
            return false;
        }
        return dao.merge(entity, doh)
                == 1;
    }
    
    public List<TaskApk> listApk() {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            // Logs an error and returns null, not an empty list, when StringUtils2.allEmpty holds
            // for the last package.
            Log.error(SigningBase.xorDecode((Object) ""));
            return null;
        }
        return ((TaskApkDao) dao).listByKey(AppState.getLastPackage());
    }
    
    public void deleteAll(List<String> uuidList) {
        deleteAll(uuidList, null);
    }
    
    public void deleteAll(List<String> uuidList, EntityManager doh) {
        if (ListUtils.allNull(uuidList)) {
            return;
        }
        ((TaskApkDao) dao).removeByIds(uuidList, doh);
    }
    
    public CustomApkTaskLogResult findApkLog(final String taskId) {
        return findApkLog(taskId, null);
    }
    
    public CustomApkTaskLogResult findApkLog(final String taskId, final EntityManager doh) {
        if (StringUtils2.allEmpty(taskId, AppState.getLastPackage())) {
            return null;
        }
        return dao.queryLogResult(taskId, AppState.getLastPackage(), doh);
    }
}
