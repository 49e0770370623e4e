/*
 * Declares operations on SignHarmonyInfo records. Each takes the caller's EntityManager as its
 * first argument. listByKeyAndScore and countByKey pair a string key with a numeric start value.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.SignHarmonyInfo;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface SignHarmonyInfoDao {
    /**
     * The boolean ret is passed along with the entity to decide how the save is done.
     */
    int saveWithFlag(EntityManager em, SignHarmonyInfo info, boolean ret);
    List<SignHarmonyInfo> listByKeyAndScore(EntityManager em, String group_time, double startTime);
    void removeByIds(EntityManager em, List<String> cleanIds);
    long countByKey(EntityManager em, String task_id, double start, String type);
    List<SignHarmonyInfo> listByKey(EntityManager em, String group_time);
    void remove(EntityManager em, SignHarmonyInfo cleanSignInfo);
}
