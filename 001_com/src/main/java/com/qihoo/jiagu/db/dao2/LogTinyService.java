/*
 * Manages LogTiny rows through a LogTinyDao created in the constructor. Clearing and listing are
 * scoped to AppState.getLastPackage(), and listing goes through dao.listByGroup. Deletions run by
 * the package key or by a list of keys, and the single-key form delegates to the list form. Both
 * writes refuse an entity whose validate() returns true. Insert requires a count of exactly one,
 * while update accepts any positive count and also depends on the tid and the current package.
 */
package com.qihoo.jiagu.db.dao2;

import com.common.text.names.ProviderNames;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.LogTinyDao;
import com.qihoo.jiagu.db.dao.impl.LogTinyDaoImpl;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogTinyService extends BaseRepository<LogTinyDao> {

  public static LogTinyService getInstance() {
    return Holder.INSTANCE.get();
  }

  LogTinyService() {
    this.dao = new LogTinyDaoImpl();
  }

  public boolean clearLogTinysDefault() {
    return clearLogTinys((EntityManager) null);
  }

  /**
   * Returns true once the package check passes and the DAO call returns, without inspecting how
   * many rows were removed.
   */
  public boolean clearLogTinys(EntityManager em) {
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      return false;
    }

    dao.removeByKey(AppState.getLastPackage(), em);
    return true;
  }

  public boolean removeLogTinyByKey(String key) {
    return deleteLogTinyByKey(key, null);
  }

  public boolean deleteLogTinyByKey(String key, EntityManager em) {
    // Short-circuits, so deleteLogTinys is never called for a key that fails the emptiness check.
    return !StringUtils2.allEmpty(key) && deleteLogTinys(Collections.singletonList(key), em);
  }

  public boolean removeLogTinys(List<String> keys) {
    return deleteLogTinys(keys, null);
  }

  public boolean deleteLogTinys(List<String> keys, EntityManager em) {
    // A list that ListUtils.allNull reports is skipped and false is returned.
    if (ListUtils.allNull(keys)) {
      return false;
    }
    dao.removeByIds(keys, em);
    return true;
  }

  public List<LogTiny> listLogTiny() {
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      // Logs an error and returns null rather than an empty list when no package is set.
      Log.error(ProviderNames.decodeString(""));
      return null;
    }
    return dao.listByGroup(AppState.getLastPackage());
  }

  /**
   * 新增
   */
  public boolean saveLogTiny(LogTiny logTiny) {
    return persistLogTiny(logTiny, null);
  }

  /**
   * 更新
   */
  public boolean verifyLogTiny(LogTiny logTiny) {
    return updateLogTiny(logTiny, null);
  }

  /**
   * 新增
   */
  public boolean persistLogTiny(LogTiny logTiny, EntityManager em) {
    // A true result from validate() causes rejection, so only entities for which it returns false
    // are inserted.
    if (logTiny == null || logTiny.validate()) {
      return false;
    }

    int count = dao.insert(logTiny, em);
    return count == 1;
  }

  /**
   * 更新
   */
  public boolean updateLogTiny(LogTiny logTiny, EntityManager em) {
    if (logTiny == null || logTiny.validate()) {
      return false;
    }
    // Only the update path adds this check on the tid and the current package.
    if (StringUtils2.allEmpty(logTiny.getTid(), AppState.getLastPackage())) {
      return false;
    }

    int count = dao.save(logTiny, em);
    // Any positive count is success, so an update touching two rows returns true.
    return count > 0;
  }

  /**
   * 查询value
   */
  public String queryLogTinyValue(String key) {
    if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
      return "";
    }
    // A key must pass both allEmpty above and isBlankString here before the DAO is queried;
    // otherwise an empty string is returned, not null.
    if (!StringUtils2.isBlankString(key, true)) {
      return dao.getValue(key);
    }

    return "";
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final LogTinyService instance = new LogTinyService();

    LogTinyService get() {
      return instance;
    }
  }
}
