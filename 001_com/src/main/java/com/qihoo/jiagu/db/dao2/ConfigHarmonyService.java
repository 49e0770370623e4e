/*
 * Reads and writes ConfigHarmony rows through a ConfigHarmonyDao created in the constructor, with
 * lookups keyed by AppState.getLastPackage() at call time. The package check uses
 * StringUtils2.allEmpty, and a failed check yields null. Both write paths report success only when
 * the DAO returns a count of exactly one. The update path checks qid and user name and then calls
 * dao.insert. The persist path also checks the func flag and then calls dao.save.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigHarmonyDao;
import com.qihoo.jiagu.db.dao.impl.ConfigHarmonyDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigHarmony;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

public class ConfigHarmonyService extends BaseRepository<ConfigHarmonyDao> {

  public static ConfigHarmonyService getInstance() {
    return Holder.INSTANCE.get();
  }

  ConfigHarmonyService() {
    this.dao = new ConfigHarmonyDaoImpl();
  }

  public ConfigHarmony findFirstConfigHarmony() {
    return findConfigHarmony(null);
  }

  /**
   * Takes the update path with a null EntityManager, which is why the qid and user name checks
   * apply here.
   */
  public boolean saveConfigHarmony(ConfigHarmony harmony) {
    return updateConfigHarmony(harmony, null);
  }

  /**
   * Takes the persist path with a null EntityManager, so the func flag also takes part in the
   * emptiness check.
   */
  public boolean verifyConfigHarmony(ConfigHarmony harmony) {
    return persistConfigHarmony(harmony, null);
  }

  /**
   * 添加
   */
  public boolean persistConfigHarmony(ConfigHarmony harmony, EntityManager entityManager) {
    if (harmony == null) {
      return false;
    }
    // Rejected when StringUtils2.allEmpty holds for qid, user name and func flag together.
    if (StringUtils2.allEmpty(harmony.getQid(), harmony.getUserName(), harmony.getFuncFlag())) {
      return false;
    }

    int count = dao.save(harmony, entityManager);
    return count == 1;
  }

  /**
   * 更新
   */
  public boolean updateConfigHarmony(ConfigHarmony systems, EntityManager entityManager) {
    if (systems == null) {
      return false;
    }
    if (StringUtils2.allEmpty(systems.getQid(), systems.getUserName())) {
      return false;
    }

    // Any count other than one, including zero, is reported as failure.
    int count = dao.insert(systems, entityManager);
    return count == 1;
  }

  /**
   * 查询
   */
  public ConfigHarmony findConfigHarmony(EntityManager entityManager) {
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      return null;
    }
    return dao.findByName(AppState.getLastPackage(), entityManager);
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final ConfigHarmonyService instance = new ConfigHarmonyService();

    ConfigHarmonyService get() {
      return instance;
    }
  }
}
