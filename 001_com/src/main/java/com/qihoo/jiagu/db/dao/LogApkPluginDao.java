/*
 * Declares the persistence operations for LogApkPlugin entries keyed by task ID. Writes and
 * removals use the caller's EntityManager. getValue and listByKey take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogApkPlugin;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogApkPluginDao {
    int save(LogApkPlugin logApkPlugin, EntityManager em);

    String getValue(String task_id);

    int insert(LogApkPlugin logApkPlugin, EntityManager em);

    void removeByKey(String task_id, EntityManager em);

    List<LogApkPlugin> listByKey(String type);

    void removeByIds(List<String> cleanIds, EntityManager em);
}
