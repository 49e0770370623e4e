/*
 * Declares the persistence operations for TaskHarmony records, which are looked up by a pair of
 * task IDs. Writes use insert, update and save, and single removal uses purge. All take the
 * caller's EntityManager except listByKey.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyTaskLogResult;
import com.qihoo.jiagu.db.entity.TaskHarmony;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface TaskHarmonyDao {

    int insert(TaskHarmony task, EntityManager em);

    int update(TaskHarmony task, EntityManager em);

    int save(TaskHarmony task, EntityManager em);

    TaskHarmony findByKeys(String taskID1, String taskID2, EntityManager em);

    List<TaskHarmony> listByKey(String taskID1);

    void removeByIds(List<String> taskIdle, EntityManager em);

    void purge(TaskHarmony del, EntityManager em);

    CustomHarmonyTaskLogResult queryLogResult(String taskID, String taskID2, EntityManager em);

}
