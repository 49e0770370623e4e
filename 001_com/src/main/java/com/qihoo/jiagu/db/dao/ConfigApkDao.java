/*
 * Declares insert, save and a lookup by name for ConfigApk records through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigApk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigApkDao {
    int insert(ConfigApk configApk, EntityManager em);
    int save(ConfigApk configApk, EntityManager em);
    ConfigApk findByName(String md5, EntityManager em);
    List<ConfigApk> listAll();
}
