/*
 * Declares insert, save and a lookup by name for ConfigTiny records through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigTiny;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigTinyDao {
    int insert(ConfigTiny configTiny, EntityManager em);
    int save(ConfigTiny configTiny, EntityManager em);
    ConfigTiny findByName(String md5, EntityManager em);
    List<ConfigTiny> listAll();
}
