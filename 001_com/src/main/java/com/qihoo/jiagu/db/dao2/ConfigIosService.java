/*
 * Reads and writes ConfigIos rows through a ConfigIosDao created in the constructor. Single
 * lookups are keyed by AppState.getLastPackage(), and listConfigIos calls dao.listAll() with no
 * package filter. In this class the update path calls dao.save and the persist path calls
 * dao.insert. Each write returns true only for a count of exactly one.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigIosDao;
import com.qihoo.jiagu.db.dao.impl.ConfigIosDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigIos;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ConfigIosService extends BaseRepository<ConfigIosDao> {

  public static ConfigIosService getInstance() {
    return Holder.INSTANCE.get();
  }

  ConfigIosService() {
    this.dao = new ConfigIosDaoImpl();
  }

  public ConfigIos findFirstConfigIos() {
    return findConfigIos(null);
  }

  /**
   * Passes dao.listAll() straight through; unlike the lookup, it does not check the current
   * package.
   */
  public List<ConfigIos> listConfigIos() {
    return dao.listAll();
  }

  /**
   * 查询
   */
  public ConfigIos findConfigIos(EntityManager entityManager) {
    // Null is returned when StringUtils2.allEmpty holds for the current package name.
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      return null;
    }
    return dao.findByName(AppState.getLastPackage(), entityManager);
  }

  /**
   * Runs updateConfigIos with a null EntityManager.
   */
  public boolean verifyConfigIos(ConfigIos ios) {
    return updateConfigIos(ios, null);
  }

  /**
   * 更新
   */
  public boolean updateConfigIos(ConfigIos config, EntityManager entityManager) {
    if (config == null) {
      return false;
    }
    if (StringUtils2.allEmpty(config.getQid(), config.getUserName())) {
      return false;
    }

    int count = dao.save(config, entityManager);
    return count == 1;
  }

  public boolean saveConfigIos(ConfigIos ios) {
    return persistConfigIos(ios, null);
  }

  public boolean persistConfigIos(ConfigIos config, EntityManager entityManager) {
    if (config == null) {
      return false;
    }
    // The func flag takes part in this check but not in the one used by updateConfigIos.
    if (StringUtils2.allEmpty(config.getQid(), config.getUserName(), config.getFuncFlag())) {
      return false;
    }
    int count = dao.insert(config, entityManager);
    return count == 1;
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final ConfigIosService instance = new ConfigIosService();

    ConfigIosService get() {
      return instance;
    }
  }
}
