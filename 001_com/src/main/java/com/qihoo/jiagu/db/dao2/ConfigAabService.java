/*
 * Reads and writes ConfigAab rows through a ConfigAabDao that the constructor creates, keyed by
 * whatever AppState.getLastPackage() returns at the moment of each call. The lookup returns null
 * when that package name is blank. Each write returns true only when the DAO reports exactly one
 * affected row. The one-argument forms pass a null EntityManager to the two-argument forms, so a
 * caller wanting a shared EntityManager must call the two-argument ones directly.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigAabDao;
import com.qihoo.jiagu.db.dao.impl.ConfigAabDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

public class ConfigAabService extends BaseRepository<ConfigAabDao> {

  /**
   * Returns the object built when the Holder enum is first initialized; JVM class initialization
   * makes that creation lazy and thread-safe.
   */
  public static ConfigAabService getInstance() {
    return Holder.INSTANCE.get();
  }

  ConfigAabService() {
    this.dao = new ConfigAabDaoImpl();
  }

  public ConfigAab findFirstConfigAab() {
    return findConfigAab(null);
  }

  public ConfigAab findConfigAab(EntityManager entityManager) {
    if (StringUtils2.isBlankString(AppState.getLastPackage(), true)) {
      return null;
    }
    return dao.findByName(AppState.getLastPackage(), entityManager);
  }

  /**
   * 更新
   */
  public boolean updateConfigAab(ConfigAab abc, EntityManager entityManager) {
    if (abc == null) {
      return false;
    }
    // The entity is rejected when StringUtils2.allEmpty holds for both qid and user name.
    if (StringUtils2.allEmpty(abc.getQid(), abc.getUserName())) {
      return false;
    }
    // A func flag that isBlankString reports as blank is written as an empty string.
    if (StringUtils2.isBlankString(abc.getFuncFlag(), true)) {
      abc.setFuncFlag("");
    }

    int count = dao.insert(abc, entityManager);
    return count == 1;
  }

  /**
   * 添加
   */
  public boolean persistConfigAab(ConfigAab abc, EntityManager entityManager) {
    if (abc == null) {
      return false;
    }
    if (StringUtils2.allEmpty(abc.getQid(), abc.getUserName(), abc.getFuncFlag())) {
      return false;
    }

    int count = dao.save(abc, entityManager);
    return count == 1;
  }

  /**
   * Goes through updateConfigAab, so the DAO call made is dao.insert.
   */
  public boolean verifyConfigAab(ConfigAab abc) {
    return updateConfigAab(abc, null);
  }

  public boolean saveConfigAab(ConfigAab abc) {
    return persistConfigAab(abc, null);
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final ConfigAabService instance = new ConfigAabService();

    ConfigAabService get() {
      return instance;
    }
  }
}
