/*
 * Declares the persistence operations for TaskH5 records, which are looked up by a pair of task
 * IDs. Everything except listByKey runs through the caller's EntityManager, so the caller owns the
 * transaction.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomH5TaskLogResult;
import com.qihoo.jiagu.db.entity.TaskH5;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskH5Dao {

    int insert(TaskH5 task, EntityManager em);

    int update(TaskH5 task, EntityManager em);

    int merge(TaskH5 task, EntityManager em);

    TaskH5 findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskH5> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskH5 del, EntityManager em);

    CustomH5TaskLogResult queryLogResult(String taskID1, String taskID2, EntityManager em);
}
