/*
 * Guards and forwards TaskAab reads, writes, removals and listings to a TaskAabDao, keying lookups
 * by taskId plus AppState.getLastPackage(). Single-argument methods call their two-argument forms
 * with a null EntityManager, which goes straight to the DAO. Writes return true only when the DAO
 * returns 1.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomAabTaskLogResult;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.db.dao.TaskAabDao;
import com.qihoo.jiagu.db.dao.impl.TaskAabDaoImpl;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class AabTaskService extends BaseRepository<TaskAabDao> {
    
    /**
     * Sets the dao field inherited from BaseRepository, which every DAO call below uses.
     */
    AabTaskService() {
        dao = new TaskAabDaoImpl();
    }
    
    public static AabTaskService getInstance() {
        return AabTaskServiceHolder.INSTANCE.get();
    }
    
    public TaskAab findAab(String taskId) {
        return findAab(taskId, null);
    }
    
    public TaskAab findAab(String taskId, EntityManager doh) {
        if (StringUtils2.allEmpty(taskId, AppState.getLastPackage())) {
            return null;
        }
        return dao.findByKeys(taskId, AppState.getLastPackage(), doh);
    }
    
    public boolean exists(TaskAab entity) {
        // Runs the two-argument isMatched, so the result comes from dao.update.
        return isMatched(entity, null);
    }
    
    public boolean existsAab(TaskAab entity) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // Inserts with a null EntityManager; any return other than 1, including 0, gives false.
        return dao.insert(entity, null) == 1;
    }
    
    public boolean existsAab(TaskAab entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getTaskId(), entity.getQid())) {
            return false;
        }
        // This overload calls dao.purge, not insert, and passes doh through.
        return dao.purge(entity, doh) == 1;
    }
    
    public boolean isMatched(TaskAab entity) {
        // Forwards to existsAab(entity, null), so this path purges.
        return existsAab(entity, null);
    }
    
    public boolean isMatched(TaskAab entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getAabInfoKey(), entity.getTaskId(), entity.getQid())) {
            return false;
        }
        return dao.update(entity, doh) == 1;
    }
    
    public List<TaskAab> listAab() {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            // When StringUtils2.allEmpty holds for the last package there is no key to list by, so
            // an error is logged and null, not an empty list, is returned.
            Log.error(LiveCloudHttp.decode(""));
            return null;
        }
        return ((TaskAabDao) dao).listByKey(AppState.getLastPackage());
    }
    
    public void deleteAll(List<String> uuidList) {
        deleteAll(uuidList, null);
    }
    
    public void deleteAll(List<String> uuidList, EntityManager doh) {
        // The whole list goes to removeByIds in one call unless ListUtils.allNull holds.
        if (ListUtils.allNull(uuidList)) { return; }
        ((TaskAabDao) dao).removeByIds(uuidList, doh);
    }
    
    public CustomAabTaskLogResult findAabLog(final String taskId) {
        return findAabLog(taskId, null);
    }
    
    public CustomAabTaskLogResult findAabLog(final String taskId, final EntityManager doh) {
        if (StringUtils2.allEmpty(taskId, AppState.getLastPackage())) {
            return null;
        }
        return dao.queryLogResult(taskId, AppState.getLastPackage(), doh);
    }
}
