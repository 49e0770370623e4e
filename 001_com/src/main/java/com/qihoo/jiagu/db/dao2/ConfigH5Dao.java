/*
 * Wraps a delegate DAO for ConfigH5 records, checking arguments and turning its integer results
 * into booleans. findOne is scoped by AppState.getLastPackage(), while findAll returns every
 * record the delegate lists. The default methods pass a null EntityManager to the two-argument
 * forms.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ConfigH5Dao extends BaseRepository<com.qihoo.jiagu.db.dao.ConfigH5Dao> {
    public boolean exists(ConfigH5 configH5, EntityManager entityManager) {
        // Calls dao.insert and succeeds only when the qid and user name pass the allEmpty check
        // and the result is exactly 1.
        if (configH5 != null && !StringUtils2.allEmpty(configH5.getQid(), configH5.getUserName()) && dao.insert(configH5, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public ConfigH5 findOne(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        return dao.findByName(AppState.getLastPackage(), entityManager);
    }

    public List<ConfigH5> findAll() {
        // Passes no package or manager, so the result is not scoped like findOne.
        return dao.listAll();
    }

    public boolean existsDefault(ConfigH5 configH5) {
        return exists(configH5, null);
    }

    public boolean saveDefault(ConfigH5 configH5) {
        return save(configH5, null);
    }

    public static ConfigH5Dao getInstance() {
        return ConfigH5DaoHolder.INSTANCE.get();
    }

    ConfigH5Dao() {
        dao = new com.qihoo.jiagu.db.dao.impl.ConfigH5DaoImpl();
    }

    public boolean save(ConfigH5 configH5, EntityManager entityManager) {
        // Adds funcFlag to the allEmpty check that exists uses, and calls dao.save rather than
        // dao.insert.
        if (configH5 != null && !StringUtils2.allEmpty(configH5.getQid(), configH5.getUserName(), configH5.getFuncFlag()) && dao.save(configH5, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public ConfigH5 findOneDefault() {
        return findOne((EntityManager) null);
    }
}
