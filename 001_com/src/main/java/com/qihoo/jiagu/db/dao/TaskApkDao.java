/*
 * Declares the persistence operations for TaskApk records, which are looked up by a pair of task
 * IDs. Everything except listByKey runs through the caller's EntityManager, so the caller owns the
 * transaction.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomApkTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskApk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskApkDao {

    int insert(TaskApk task, EntityManager em);

    int update(TaskApk task, EntityManager em);

    int merge(TaskApk task, EntityManager em);

    TaskApk findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskApk> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskApk del, EntityManager em);

    CustomApkTaskLogResult queryLogResult(String taskID1, String taskID2, EntityManager em);

}
