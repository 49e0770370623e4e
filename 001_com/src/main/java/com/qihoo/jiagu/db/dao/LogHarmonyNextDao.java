/*
 * Declares the persistence operations for LogHarmonyNext entries keyed by task ID. Writes and
 * removals go through the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogHarmonyNext;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogHarmonyNextDao {
    String getValue(String task_id);
    int insert(LogHarmonyNext logHarmonyNext, EntityManager em);
    int save(LogHarmonyNext logHarmonyNext, EntityManager em);
    void removeByKey(String task_id, EntityManager em);
    void removeByIds(List<String> cleanIds, EntityManager em);
    List<LogHarmonyNext> listByKey(String type);
}
