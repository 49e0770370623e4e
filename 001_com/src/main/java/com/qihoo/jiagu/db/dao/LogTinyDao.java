/*
 * Declares the persistence operations for LogTiny entries grouped by a group type. Writes and
 * removals use the caller's EntityManager. listByGroup and getValue take none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogTiny;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogTinyDao {
    int save(LogTiny logTiny, EntityManager em);
    int insert(LogTiny logTiny, EntityManager em);
    void removeByKey(String group_type, EntityManager em);
    List<LogTiny> listByGroup(String group_type);
    String getValue(String taskID);
    void removeByIds(List<String> cleanIds, EntityManager em);
}
