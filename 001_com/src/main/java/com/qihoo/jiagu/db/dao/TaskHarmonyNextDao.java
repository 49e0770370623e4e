/*
 * Declares the persistence operations for TaskHarmonyNext records, which are looked up by a pair
 * of task IDs. A single record is removed through delete and a batch through removeByIds. All of
 * them take the caller's EntityManager except listByKey.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyNextTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskHarmonyNextDao {

    int insert(TaskHarmonyNext task, EntityManager em);

    int update(TaskHarmonyNext task, EntityManager em);

    int save(TaskHarmonyNext task, EntityManager em);

    TaskHarmonyNext findByKeys(String taskID, String taskID2, EntityManager em);

    List<TaskHarmonyNext> listByKey(String taskID);

    void delete(TaskHarmonyNext taskHarmony, EntityManager em);

    /**
     * Builds a CustomHarmonyNextTaskLogResult from the same pair of task IDs that findByKeys uses.
     */
    CustomHarmonyNextTaskLogResult queryLogResult(String taskID, String taskID2, EntityManager em);

    void removeByIds(List<String> taskIdle, EntityManager em);
}
