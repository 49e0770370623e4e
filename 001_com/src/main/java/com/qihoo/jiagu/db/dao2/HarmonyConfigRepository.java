/*
 * Reads and writes Harmony configuration for the current app through a singleton over a
 * ConfigHarmonyNext DAO. The read looks up the record by AppState.getLastPackage() and yields null
 * when no package is set. Both writes validate the entity first, then report success only when the
 * DAO reports exactly one affected row.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigHarmonyNextDao;
import com.qihoo.jiagu.db.dao.impl.ConfigHarmonyNextDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigHarmonyNext;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

public class HarmonyConfigRepository extends BaseRepository<ConfigHarmonyNextDao> {

    /**
     * Package-private, so callers reach the single instance through getInstance.
     */
    HarmonyConfigRepository() {
        this.dao = new ConfigHarmonyNextDaoImpl();
    }

    public static HarmonyConfigRepository getInstance() {
        return HarmonyConfigRepositoryHolder.INSTANCE.get();
    }

    public ConfigHarmonyNext getConfigInfoDefault() {
        return getConfigInfo(null);
    }

    /**
     * @param entityManager JPA
     */
    public ConfigHarmonyNext getConfigInfo(EntityManager entityManager) {
        // 输入验证
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return null;
        }

        // 执行数据库操作
        return dao.findByName(AppState.getLastPackage(), entityManager);
    }

    public boolean overwriteConfigInfoDefault(ConfigHarmonyNext info) {
        return overwriteConfigInfo(info, null);
    }

    /**
     * @param info  配置信息实体
     * @param entityManager JPA 实体管理器
     * @return 是否成功（true 表示成功，false 表示失败）
     */
    public boolean overwriteConfigInfo(ConfigHarmonyNext info, EntityManager entityManager) {
        // 输入参数验证
        if (info == null || StringUtils2.allEmpty(info.getQid(), info.getUserName(), info.getFuncFlag())) {
            return false;
        }

        // 执行数据库操作
        boolean success = dao.insert(info, entityManager) == 1;
        return success;
    }

    public boolean publishConfigInfoDefault(ConfigHarmonyNext info) {
        return publishConfigInfo(info, null);

    }

    /**
     * @param info  配置信息实体
     * @param entityManager JPA 实体管理器
     * @return 是否成功（true 表示成功，false 表示失败）
     */
    public boolean publishConfigInfo(ConfigHarmonyNext info, EntityManager entityManager) {
        // 实体验证
        if (info == null || StringUtils2.allEmpty(info.getQid(), info.getUserName())) {
            return false;
        }
        // 执行数据库操作
        boolean success = dao.save(info, entityManager) == 1;
        return success;
    }
}
