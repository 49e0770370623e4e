/*
 * Declares insert, save and a lookup by name for ConfigAndroidSdk records, all through the
 * caller's EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigAndroidSdkDao {
    int insert(ConfigAndroidSdk configAndroidSdk, EntityManager em);
    int save(ConfigAndroidSdk configAndroidSdk, EntityManager em);
    ConfigAndroidSdk findByName(String md5, EntityManager em);
    List<ConfigAndroidSdk> listAll();
}
