/*
 * Declares operations on ChannelInfo records, all through the caller's EntityManager. It covers
 * saving one record or a list, listing by code or by name, and removal by ID list or by entity.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ChannelInfo;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ChannelInfoDao {
    int saveOne(ChannelInfo info, EntityManager em);
    int saveAll(List<ChannelInfo> list, EntityManager em);
    List<ChannelInfo> listByCode(String code, EntityManager em);
    void removeByIds(List<String> cleanIds, EntityManager em);
    void remove(ChannelInfo cleanChannel, EntityManager em);
    List<ChannelInfo> listByName(String name, EntityManager em);
}
