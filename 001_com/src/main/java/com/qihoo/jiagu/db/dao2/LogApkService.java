/*
 * Manages LogApk rows through a LogApkDao created in the constructor, scoped by
 * AppState.getLastPackage() for clearing, listing and inserting. Removal runs either by the
 * package key or by a list of ids, and the single-key delete wraps its key in a one-element list
 * and reuses the list delete. The write paths refuse entities whose isComplete() is true. Update
 * needs a count of exactly one, while insert accepts any positive count. The one-argument methods
 * pass a null EntityManager.
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.LogApkDao;
import com.qihoo.jiagu.db.dao.impl.LogApkDaoImpl;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.util.copy.ObjectCloner;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogApkService extends BaseRepository<LogApkDao> {

  public static LogApkService getInstance() {
    return Holder.INSTANCE.get();
  }

  LogApkService() {
    this.dao = new LogApkDaoImpl();
  }

  public boolean clearLogApksDefault() {
    return clearLogApks(null);
  }

  /**
   * Deletes every row stored under the current package and returns true whenever the package check
   * passes, whatever the DAO removed.
   */
  public boolean clearLogApks(EntityManager entityManager) {
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      return false;
    }

    dao.removeByKey(AppState.getLastPackage(), entityManager);
    return true;
  }

  public boolean removeLogApks(List<String> ids) {
    return deleteLogApks(ids, null);
  }

  public boolean deleteLogApks(List<String> ids, EntityManager entityManager) {
    // Returns false when ListUtils.allNull reports the list; otherwise the removal is reported as
    // done without a row count.
    if (ListUtils.allNull(ids)) {
      return false;
    }
    dao.removeByIds(ids, entityManager);
    return true;
  }

  public boolean removeLogApkByKey(String key) {
    return deleteLogApkByKey(key, null);
  }

  public boolean deleteLogApkByKey(String key, EntityManager entityManager) {
    // Collections.singletonList makes an immutable one-element list, so true here requires both a
    // non-empty key and a successful deleteLogApks.
    if (!StringUtils2.allEmpty(key) && deleteLogApks(Collections.singletonList(key), entityManager)) {
      return true;
    }
    return false;
  }

  /**
   * 更新
   */
  public boolean updateLogApk(LogApk logApk, EntityManager entityManager) {
    if (logApk == null || logApk.isComplete()) {
      return false;
    }

    int count = dao.save(logApk, entityManager);
    return count == 1;
  }

  /**
   * 新增
   */
  public boolean persistLogApk(LogApk logApk, EntityManager entityManager) {
    if (logApk == null || logApk.isComplete()) {
      return false;
    }
    // Besides the checks shared with updateLogApk, the insert also depends on the tid and the
    // current package name.
    if (StringUtils2.allEmpty(logApk.getTid(), AppState.getLastPackage())) {
      return false;
    }

    int count = dao.insert(logApk, entityManager);
    // A count above one still counts as success, for example when two rows are inserted.
    return count > 0;
  }

  public List<LogApk> listLogApks() {
    // Returns null rather than an empty list when no package is set, so callers must check for
    // null.
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      Log.error(ObjectCloner.decodeString(""));
      return null;
    }
    return dao.listByKey(AppState.getLastPackage());
  }

  public boolean saveLogApk(LogApk logApk) {
    return updateLogApk(logApk, null);
  }

  public boolean verifyLogApk(LogApk logApk) {
    return persistLogApk(logApk, null);
  }

  /**
   * 查询value
   */
  public String queryLogApkValue(String key) {
    // The package name only gates the call here; dao.getValue receives the key alone.
    if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
      return "";
    }
    if (StringUtils2.allEmpty(key)) {
      return "";
    }
    return dao.getValue(key);
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final LogApkService instance = new LogApkService();

    LogApkService get() {
      return instance;
    }
  }
}
