/*
 * Declares the persistence operations for LogApk entries keyed by task ID. Writes and removals use
 * the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogApk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogApkDao {
    String getValue(String task_id);
    int insert(LogApk logApk, EntityManager em);
    int save(LogApk logApk, EntityManager em);
    void removeByKey(String task_id, EntityManager em);
    List<LogApk> listByKey(String type);
    void removeByIds(List<String> cleanIds, EntityManager em);
}
