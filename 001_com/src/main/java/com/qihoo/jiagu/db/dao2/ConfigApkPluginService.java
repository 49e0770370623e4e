/*
 * Guards and forwards ConfigApkPlugin reads and writes to a ConfigApkPluginDao, finding the record
 * by the name from AppState.getLastPackage(). The one-argument methods pass a null EntityManager
 * on to their two-argument forms.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigApkPluginDao;
import com.qihoo.jiagu.db.dao.impl.ConfigApkPluginDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigApkPlugin;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

public class ConfigApkPluginService extends BaseRepository<ConfigApkPluginDao> {
    
    ConfigApkPluginService() {
        dao = new ConfigApkPluginDaoImpl();
    }
    
    public static ConfigApkPluginService getInstance() {
        return ConfigApkPluginServiceHolder.INSTANCE.get();
    }
    
    public ConfigApkPlugin findPlugin() {
        return findPlugin((EntityManager) null);
    }
    
    public ConfigApkPlugin findPlugin(EntityManager doh) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }
        return dao.findByName(AppState.getLastPackage(), doh);
    }
    
    public boolean existsPlugin(ConfigApkPlugin entity) {
        return existsPlugin(entity, null);
    }
    
    public boolean existsPlugin(ConfigApkPlugin entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getQid(), entity.getUserName())) {
            return false;
        }
        //如果功能选项为空 则 置为空字符串
        if (StringUtils2.allEmpty(entity.getFuncFlag(true))) {
            entity.setFuncFlag("");
        }
        // Only a return of exactly 1 counts as success.
        int returnType = dao.insert(entity, doh);
        if (returnType == 1) {
            return true;
        } else {
            return false;
        }
        
    }
    
    public boolean isPluginEnabled(ConfigApkPlugin entity) {
        return isPluginEnabled(entity, null);
    }
    
    public boolean isPluginEnabled(ConfigApkPlugin entity, EntityManager doh) {
        if (entity == null
            || StringUtils2.allEmpty(entity.getQid(), entity.getUserName(), entity.getFuncFlag())) {
            return false;
        }
        return dao.save(entity, doh) == 1;
    }
}
