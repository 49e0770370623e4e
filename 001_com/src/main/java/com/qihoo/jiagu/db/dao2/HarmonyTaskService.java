/*
 * Guards and forwards TaskHarmony lookups, inserts, updates, saves, deletions and listings to a
 * HarmonyTaskDaoImpl, scoping keyed reads and lists by AppState.getLastPackage(). One-argument
 * overloads pass a null EntityManager to their two-argument forms, and doh reaches the DAO
 * unchanged. Boolean writes succeed only when the DAO returns 1; a failed guard returns false,
 * null or nothing before any DAO call.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyTaskLogResult;
import com.qihoo.jiagu.db.dao.TaskHarmonyDao;
import com.qihoo.jiagu.db.dao.impl.HarmonyTaskDaoImpl;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.DesCipher;

import jakarta.persistence.EntityManager;

import java.util.List;

public class HarmonyTaskService extends BaseRepository<TaskHarmonyDao> {
    
    
    /**
     * Sets the inherited dao field, here a HarmonyTaskDaoImpl, which every call below uses.
     */
    HarmonyTaskService() {
        dao = new HarmonyTaskDaoImpl();
    }
    
    public static HarmonyTaskService getInstance() {
        return HarmonyTaskServiceHolder.INSTANCE.get();
    }
    
    public TaskHarmony findHarmony(String hmosVersion) {
        return findHarmony(hmosVersion, null);
    }
    
    public TaskHarmony findHarmony(String hmosVersion, EntityManager doh) {
        // hmosVersion, not a task id, is passed as the first key of findByKeys together with the
        // last package.
        if (StringUtils2.allEmpty(hmosVersion, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(hmosVersion, AppState.getLastPackage(), doh);
    }
    
    public boolean saveSdkTask(TaskHarmony entity) {
        // Goes to the two-argument existsByTask, so the result comes from dao.update with
        // harmonyInfoKey in the guard.
        return existsByTask(entity, null);
    }
    
    public boolean existsByTask(TaskHarmony entity) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // The one-argument existsByTask inserts with a null EntityManager instead of delegating.
        return dao.insert(entity, null) == 1;
    }
    
    public boolean existsByTask(TaskHarmony entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getHarmonyInfoKey(), entity.getTaskId(),
            entity.getQid())) {
            return false;
        }
        return dao.update(entity, doh) == 1;
    }
    
    public boolean isMatched(TaskHarmony entity) {
        return isMatched(entity, null);
    }
    
    public boolean isMatched(TaskHarmony entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // isMatched is the only path that reaches dao.save.
        return dao.save(entity, doh) == 1;
    }
    
    public List<TaskHarmony> listHarmony() {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            // Logs an error and returns null, not an empty list, when StringUtils2.allEmpty holds
            // for the last package.
            Log.error(DesCipher.unscramble(""));
            return null;
        }
        return ((TaskHarmonyDao) dao).listByKey(AppState.getLastPackage());
    }
    
    public void deleteAll(List<String> listId) {
        deleteAll(listId, null);
    }
    
    public void deleteAll(List<String> ids, EntityManager doh) {
        // The ids list goes to removeByIds in a single call unless ListUtils.allNull holds.
        if (ListUtils.allNull(ids)) {
            return;
        }
        ((TaskHarmonyDao) dao).removeByIds(ids, doh);
    }
    
    public CustomHarmonyTaskLogResult findHarmonyLog(final String taskId) {
        return findHarmonyLog(taskId, null);
    }
    
    public CustomHarmonyTaskLogResult findHarmonyLog(final String taskId,
        final EntityManager doh) {
        if (StringUtils2.allEmpty(taskId, AppState.getLastPackage())) {
            return null;
        }
        // Keyed by taskId and the last package, like the task lookups, but returns the DAO's log
        // result.
        return dao.queryLogResult(taskId, AppState.getLastPackage(), doh);
    }
}
