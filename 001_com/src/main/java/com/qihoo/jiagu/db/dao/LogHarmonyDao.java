/*
 * Declares the persistence operations for LogHarmony entries keyed by task ID. Writes and removals
 * use the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogHarmony;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogHarmonyDao {
    String getValue(String task_id);

    int insert(LogHarmony logHarmony, EntityManager em);

    int save(LogHarmony logHarmony, EntityManager em);

    void removeByKey(String task_id, EntityManager em);

    void removeByIds(List<String> cleanIds, EntityManager em);

    List<LogHarmony> listByKey(String type);
}
