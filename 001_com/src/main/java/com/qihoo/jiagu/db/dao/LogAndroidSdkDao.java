/*
 * Declares the persistence operations for LogAndroidSdk entries. removeByKey and listByKey work on
 * an MD5 key. Writes and removals use the caller's EntityManager.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.LogAndroidSdk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface LogAndroidSdkDao {
    int save(LogAndroidSdk logAndroidSdk, EntityManager em);
    String getValue(String task_id);
    int insert(LogAndroidSdk logAndroidSdk, EntityManager em);
    void removeByKey(String md5, EntityManager em);
    List<LogAndroidSdk> listByKey(String md5);
    void removeByIds(List<String> cleanIds, EntityManager em);
}
