/*
 * Declares the persistence operations for LogH5 entries keyed by task ID. Writes and removals use
 * the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogH5;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogH5Dao {
    String getValue(String task_id);
    int insert(LogH5 logH5, EntityManager em);
    int save(LogH5 logH5, EntityManager em);
    void removeByKey(String task_id, EntityManager em);
    List<LogH5> listByKey(String type);
    void removeByIds(List<String> cleanIds, EntityManager em);
}
