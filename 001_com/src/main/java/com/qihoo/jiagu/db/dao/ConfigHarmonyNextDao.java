/*
 * Declares insert, save and a lookup by name for ConfigHarmonyNext records, all through the
 * caller's EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigHarmonyNext;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigHarmonyNextDao {
    int insert(ConfigHarmonyNext configHarmonyNext, EntityManager em);
    int save(ConfigHarmonyNext configHarmonyNext, EntityManager em);
    ConfigHarmonyNext findByName(String md5, EntityManager em);
    List<ConfigHarmonyNext> listAll();
}
