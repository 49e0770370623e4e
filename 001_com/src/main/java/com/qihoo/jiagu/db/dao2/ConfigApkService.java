/*
 * Guards and forwards ConfigApk reads and writes to a ConfigApkDao, finding the record by the name
 * from AppState.getLastPackage(); one-argument forms pass a null EntityManager on.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigApkDao;
import com.qihoo.jiagu.db.dao.impl.ConfigApkDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigApk;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

public class ConfigApkService extends BaseRepository<ConfigApkDao> {
    
    ConfigApkService() {
        dao = new ConfigApkDaoImpl();
    }
    
    public static ConfigApkService getInstance() {
        return ConfigApkServiceHolder.INSTANCE.get();
    }
    
    public ConfigApk findConfig() {
        return findConfig((EntityManager) null);
    }
    
    
    public ConfigApk findConfig(EntityManager doh) {
        // Returns null without a query when StringUtils2.allEmpty holds for the last package.
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        return dao.findByName(AppState.getLastPackage(), doh);
    }
    
    public boolean isConfigured(ConfigApk entity) {
        // Crosses to existsApk(entity, null), so this one-argument form saves, with funcFlag in
        // the guard.
        return existsApk(entity, null);
    }
    
    public boolean existsApk(ConfigApk entity) {
        // Crosses to isConfigured(entity, null), so this one-argument form inserts.
        return isConfigured(entity, null);
    }
    
    public boolean isConfigured(ConfigApk entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getQid(), entity.getUserName())) {
            return false;
        }
        // Success means the DAO returned exactly 1.
        return dao.insert(entity, doh) == 1;
    }
    
    public boolean existsApk(ConfigApk entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getQid(), entity.getUserName(), entity.getFuncFlag())) {
            return false;
        }
        return dao.save(entity, doh) == 1;
    }
}
