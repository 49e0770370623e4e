/*
 * Declares the persistence operations for TaskTiny records, which are looked up by a pair of task
 * IDs. Writes, removals and the log-result query use the caller's EntityManager. listByKey takes
 * none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomTinyTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskTiny;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskTinyDao {

    int insert(TaskTiny task, EntityManager em);

    int update(TaskTiny task, EntityManager em);

    int merge(TaskTiny task, EntityManager em);

    TaskTiny findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskTiny> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void remove(TaskTiny task, EntityManager em);

    CustomTinyTaskLogResult queryLogResult(String taskID1, String taskID2, EntityManager em);
}
