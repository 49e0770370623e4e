/*
 * Declares save, insert and a lookup by name for ConfigHarmony records through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigHarmony;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigHarmonyDao {
    int save(ConfigHarmony configHarmony, EntityManager em);
    int insert(ConfigHarmony configHarmony, EntityManager em);
    ConfigHarmony findByName(String md5, EntityManager em);
    List<ConfigHarmony> listAll();
}
