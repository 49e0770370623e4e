/*
 * Declares operations on SignInfo records, each taking the caller's EntityManager as its first
 * argument. listByKeyAndScore and countByKey pair a key with a numeric start value.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.SignInfo;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface SignInfoDao {
    int saveWithFlag(EntityManager em, SignInfo info, boolean ret);
    List<SignInfo> listByKeyAndScore(EntityManager em, String group_time, double startTime);
    void removeByIds(EntityManager em, List<String> cleanIds);
    /**
     * The count comes back as a long, not an int.
     */
    long countByKey(EntityManager em, String task_id, double start, String type);
    List<SignInfo> listByKey(EntityManager em, String group_time);
    void remove(EntityManager em, SignInfo cleanSignInfo);
}
