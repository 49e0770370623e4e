/*
 * Declares the persistence operations for TaskApkPlugin records, which are looked up by a pair of
 * task IDs. Every write, lookup and removal runs through the caller's EntityManager, so the caller
 * controls the transaction. listByKey is the only method that takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomApkPluginTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskApkPluginDao {

    int insert(TaskApkPlugin task, EntityManager em);

    int update(TaskApkPlugin task, EntityManager em);

    int merge(TaskApkPlugin task, EntityManager em);

    TaskApkPlugin findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskApkPlugin> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskApkPlugin del, EntityManager em);

    /**
     * Builds a CustomApkPluginTaskLogResult from an order ID and a second task ID.
     */
    CustomApkPluginTaskLogResult queryLogResult(String orderID, String taskID2, EntityManager em);
}
