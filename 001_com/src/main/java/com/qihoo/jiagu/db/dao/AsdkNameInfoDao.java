/*
 * Declares save, a listing by group key, and removal for AsdkNameInfo records. listByKey alone
 * takes no EntityManager.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.AsdkNameInfo;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface AsdkNameInfoDao {
    int save(AsdkNameInfo info, EntityManager em);
    List<AsdkNameInfo> listByKey(String group_time);
    void remove(AsdkNameInfo cleanSdkName, EntityManager em);
}
