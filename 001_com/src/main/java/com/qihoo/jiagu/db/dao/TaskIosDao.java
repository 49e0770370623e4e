/*
 * Declares the persistence operations for TaskIos records, which are looked up by a pair of task
 * IDs. Everything except listByKey runs through the caller's EntityManager, so the caller owns the
 * transaction.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomIosTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskIos;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskIosDao {

    int insert(TaskIos task, EntityManager em);

    int update(TaskIos task, EntityManager em);

    int merge(TaskIos task, EntityManager em);

    TaskIos findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskIos> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskIos del, EntityManager em);

    CustomIosTaskLogResult queryLogResult(String taskID1, String taskID2, EntityManager em);
}
