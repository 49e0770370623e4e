/*
 * Declares insert, save and a lookup by name for ConfigIos records through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigIos;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigIosDao {
    int insert(ConfigIos configIos, EntityManager em);
    int save(ConfigIos configIos, EntityManager em);
    ConfigIos findByName(String md5, EntityManager em);
    List<ConfigIos> listAll();
}
