/*
 * Declares insert, save and a lookup by name for ConfigApkPlugin records, all through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigApkPlugin;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigApkPluginDao {
    int insert(ConfigApkPlugin configApkPlugin, EntityManager em);
    int save(ConfigApkPlugin configApkPlugin, EntityManager em);
    ConfigApkPlugin findByName(String md5, EntityManager em);
    List<ConfigApkPlugin> listAll();
}
