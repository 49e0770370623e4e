/*
 * Declares insert, save and a lookup by name for ConfigAab records through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigAab;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigAabDao {
    int insert(ConfigAab configAab, EntityManager em);
    int save(ConfigAab configAab, EntityManager em);
    ConfigAab findByName(String md5, EntityManager em);
    List<ConfigAab> listAll();
}
