/*
 * Wraps a delegate DAO for ConfigAndroidSdk records, checking arguments and turning its integer
 * results into booleans. The lookup is keyed by AppState.getLastPackage() and returns null when
 * allEmpty holds for that value. Writes are skipped when allEmpty holds for the qid and user name.
 * Each method without an EntityManager passes null for it.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

public class ConfigAndroidSdkDao extends BaseRepository<com.qihoo.jiagu.db.dao.ConfigAndroidSdkDao> {
    public ConfigAndroidSdk findOneDefault() {
        return findOne((EntityManager) null);
    }

    public static ConfigAndroidSdkDao getInstance() {
        return ConfigAndroidSdkDaoHolder.INSTANCE.get();
    }

    /**
     * Despite its name, this writes: it goes through save and so calls dao.insert.
     */
    public boolean existsDefault(ConfigAndroidSdk configAndroidSdk) {
        return save(configAndroidSdk, null);
    }

    ConfigAndroidSdkDao() {
        // Sets the inherited dao field that every other method delegates to.
        dao = new com.qihoo.jiagu.db.dao.impl.ConfigAndroidSdkDaoImpl();
    }

    public boolean exists(ConfigAndroidSdk configAndroidSdk, EntityManager entityManager) {
        // Calls dao.save, not dao.insert, and counts as success only when it returns exactly 1.
        if (configAndroidSdk != null && !StringUtils2.allEmpty(configAndroidSdk.getQid(), configAndroidSdk.getUserName()) && dao.save(configAndroidSdk, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public boolean save(ConfigAndroidSdk configAndroidSdk, EntityManager entityManager) {
        if (configAndroidSdk != null && !StringUtils2.allEmpty(configAndroidSdk.getQid(), configAndroidSdk.getUserName()) && dao.insert(configAndroidSdk, entityManager) == 1) {
            return true;
        }
        return false;
    }

    public boolean saveDefault(ConfigAndroidSdk configAndroidSdk) {
        // Routes through exists, so this default path uses dao.save, while existsDefault uses
        // dao.insert.
        return exists(configAndroidSdk, null);
    }

    public ConfigAndroidSdk findOne(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        return dao.findByName(AppState.getLastPackage(), entityManager);
    }
}
