/*
 * Declares the persistence operations for TaskAab records, which are looked up by a pair of task
 * IDs. Everything except listByKey runs through the caller's EntityManager.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomAabTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskAab;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskAabDao {

    int insert(TaskAab task, EntityManager em);

    int update(TaskAab task, EntityManager em);

    /**
     * purge returns an int count, while remove returns nothing.
     */
    int purge(TaskAab task, EntityManager em);

    TaskAab findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskAab> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskAab del, EntityManager em);

    CustomAabTaskLogResult queryLogResult(String taskID1, String taskID2, EntityManager em);
}
