/*
 * Reads and writes ConfigTiny rows through a ConfigTinyDao created in the constructor. Lookups are
 * scoped to AppState.getLastPackage(), while listConfigTiny returns every row from dao.listAll().
 * The update path requires qid, user name and func flag to pass the emptiness check and then calls
 * dao.save. The persist path checks only qid and user name and then calls dao.insert. Both succeed
 * only when the count is exactly one.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.ConfigTinyDao;
import com.qihoo.jiagu.db.dao.impl.ConfigTinyDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigTiny;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class ConfigTinyService extends BaseRepository<ConfigTinyDao> {

  public static ConfigTinyService getInstance() {
    return Holder.INSTANCE.get();
  }

  ConfigTinyService() {
    this.dao = new ConfigTinyDaoImpl();
  }

  public ConfigTiny findFirstConfigTiny() {
    return findConfigTiny(null);
  }

  public List<ConfigTiny> listConfigTiny() {
    return dao.listAll();
  }

  /**
   * 查询
   */
  public ConfigTiny findConfigTiny(EntityManager entityManager) {
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      return null;
    }
    // Null is returned above when the package check fails, so callers must handle null as well as
    // a missing row.
    return dao.findByName(AppState.getLastPackage(), entityManager);
  }

  /**
   * 更新
   */
  public boolean updateConfigTiny(ConfigTiny config, EntityManager entityManager) {
    if (config == null) {
      return false;
    }
    // The func flag counts here, unlike in persistConfigTiny.
    if (StringUtils2.allEmpty(config.getQid(), config.getUserName(), config.getFuncFlag())) {
      return false;
    }

    int count = dao.save(config, entityManager);
    return count == 1;
  }

  /**
   * 添加
   */
  public boolean persistConfigTiny(ConfigTiny config, EntityManager entityManager) {
    if (config == null) {
      return false;
    }
    if (StringUtils2.allEmpty(config.getQid(), config.getUserName())) {
      return false;
    }
    int count = dao.insert(config, entityManager);
    return count == 1;
  }

  /**
   * Runs persistConfigTiny with a null EntityManager.
   */
  public boolean saveConfigTiny(ConfigTiny config) {
    return persistConfigTiny(config, null);
  }

  /**
   * Runs updateConfigTiny with a null EntityManager.
   */
  public boolean verifyConfigTiny(ConfigTiny config) {
    return updateConfigTiny(config, null);
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final ConfigTinyService instance = new ConfigTinyService();

    ConfigTinyService get() {
      return instance;
    }
  }
}
