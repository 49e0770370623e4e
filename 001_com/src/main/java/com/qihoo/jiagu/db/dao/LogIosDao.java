/*
 * Declares the persistence operations for LogIos entries keyed by task ID. Writes and removals use
 * the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogIos;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogIosDao {
    String getValue(String task_id);
    int insert(LogIos logIos, EntityManager em);
    int save(LogIos logIos, EntityManager em);
    void removeByKey(String task_id, EntityManager em);
    List<LogIos> listByKey(String type);
    void removeByIds(List<String> cleanIds, EntityManager em);
}
