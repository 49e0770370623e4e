/*
 * Declares the queries and writes for MulApk rows, identified by a task ID paired with an MD5.
 * Every method takes the caller's EntityManager, so all of them run inside the caller's
 * persistence context.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.MulApk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface MulApkDao {
    int insert(MulApk mulApk, EntityManager em);
    int save(MulApk mulApk, EntityManager em);
    MulApk findByPair(String task_id, String md5, EntityManager em);
    List<MulApk> findByIds(List<Integer> ids, String task_id, String sort, EntityManager em);
    /**
     * The page is bounded by start and end positions, not by an offset and a size.
     */
    List<MulApk> findPage(String task_id, String md5, int start, int end, EntityManager em);
    /**
     * Limits the result by mainCount, not by a start and end range.
     */
    List<MulApk> findByLimit(String task_id, String md5, int mainCount, EntityManager em);
    int countByKeys(String task_id, String md5, EntityManager em);
    List<MulApk> listByKey(String task_id, EntityManager em);
    void removeByIds(List<String> md5s, String task_id, EntityManager em);
}
