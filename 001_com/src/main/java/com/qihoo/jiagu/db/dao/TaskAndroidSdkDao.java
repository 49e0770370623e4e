/*
 * Declares the persistence operations for TaskAndroidSdk records, which are looked up by a pair of
 * task IDs. It offers insert, update and upsert writes, plus both remove and purge.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomAndroidSdkTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskAndroidSdkDao {

    int insert(TaskAndroidSdk task, EntityManager em);

    int update(TaskAndroidSdk task, EntityManager em);

    int upsert(TaskAndroidSdk task, EntityManager em);
    TaskAndroidSdk findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskAndroidSdk> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskAndroidSdk del, EntityManager em);

    CustomAndroidSdkTaskLogResult queryLogResult(String taskID1, String taskID2, EntityManager em);

    /**
     * Unlike remove, purge returns an int count.
     */
    int purge(TaskAndroidSdk taskAndroidSdk, EntityManager em);

    /**
     * Like listByKey, listAll takes no EntityManager and so runs outside the caller's context.
     */
    List<TaskAndroidSdk> listAll();

}
