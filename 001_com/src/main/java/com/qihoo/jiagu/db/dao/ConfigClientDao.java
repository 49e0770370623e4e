/*
 * Declares storage for ConfigClient entries. It covers lookups by name or by key, a row count, and
 * several write paths.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigClient;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigClientDao {
    int insert(ConfigClient configClient, EntityManager em);
    int save(ConfigClient configClient, EntityManager em);
    ConfigClient findByName(String md5, EntityManager em);
    List<ConfigClient> listAll();

    String findValueByKey(String key, EntityManager em);
    String findTextByKey(String key, EntityManager em);
    int count(EntityManager em);
    int update(ConfigClient configClient, EntityManager em);
    /**
     * saveDetached is the only write that takes no EntityManager, so it cannot join the caller's
     * transaction.
     */
    int saveDetached(ConfigClient configClient);
    int upsert(ConfigClient configClient, EntityManager em);

}
