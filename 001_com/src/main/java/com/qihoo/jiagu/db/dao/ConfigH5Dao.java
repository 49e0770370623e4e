/*
 * Declares insert, save and a lookup by name for ConfigH5 records through the caller's
 * EntityManager. listAll takes none.
 */
package com.qihoo.jiagu.db.dao;

import com.qihoo.jiagu.db.entity.ConfigH5;

import jakarta.persistence.EntityManager;

import java.util.List;

public interface ConfigH5Dao {
    int insert(ConfigH5 configH5, EntityManager em);
    int save(ConfigH5 configH5, EntityManager em);
    ConfigH5 findByName(String md5, EntityManager em);
    List<ConfigH5> listAll();
}
