/*
 * Declares the persistence operations for LogAab entries keyed by task ID. Writes and removals use
 * the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogAab;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogAabDao {
    String getValue(String task_id);
    int insert(LogAab logAab, EntityManager em);
    int save(LogAab logAab, EntityManager em);
    void removeByKey(String task_id, EntityManager em);
    List<LogAab> listByKey(String type);
    void removeByIds(List<String> cleanIds, EntityManager em);
}
