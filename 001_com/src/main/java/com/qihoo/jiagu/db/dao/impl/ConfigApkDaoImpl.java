/*
 * Reads and writes ConfigApk rows with native SQL. The SQL text comes from
 * ObjectDecoder.xorDecode, String.format completes it, and parameters are bound by name. A null
 * EntityManager argument makes a method open and close its own manager through JpaSessionManager.
 * A supplied manager stays open, and after committing, the write methods call
 * beginTransactionIfNeeded on it. Lookups return null when nothing matches or the query fails.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.ConfigApkDao;
import com.qihoo.jiagu.db.entity.ConfigApk;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.torsara.core.codec.ObjectDecoder;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

public class ConfigApkDaoImpl implements ConfigApkDao {

  private final static String EMPTY = "";
  /**
   * Result class handed to createNativeQuery so that rows come back as ConfigApk entities.
   */
  private final static Class<ConfigApk> apkType = ConfigApk.class;

  @Override
  public ConfigApk findByName(String pn, EntityManager em) {
    // When no manager is given, this lookup creates a read-only one and closes it without a commit
    // after reading.
    boolean emWasNull = (em == null);
    JpaSessionManager sessionManager = JpaSessionManager.getInstance();
    if (emWasNull) {
      em = sessionManager.createManager();
    }
    try {
      String sql = ObjectDecoder.xorDecode((Object) EMPTY);
      String sqlStr = String.format(sql, EMPTY);
      Query query = em.createNativeQuery(sqlStr, apkType);
      query.setParameter(EMPTY, pn);

      List<ConfigApk> result = query.getResultList();
      boolean isEmpty = ListUtils.allNull(result);
      if (emWasNull) {
        JpaSessionManager.getInstance().closeWithoutCommit(em);
      }
      // Only the first matching row is returned.
      return (!isEmpty) ? result.get(0) : null;
    } catch (Exception e) {
      // Failures are logged and the method falls through to return null.
      Log.exception(e, SignHarmonyInfo.decode(EMPTY));
    }
    return null;
  }

  @Override
  public List<ConfigApk> listAll() {
    try {
      EntityManager manager = JpaSessionManager.getInstance().createManager();
      String sql = ObjectDecoder.xorDecode((Object) EMPTY);
      String sqlStr = String.format(sql, EMPTY);
      Query query = manager.createNativeQuery(sqlStr, apkType);

      List<ConfigApk> result = query.getResultList();

      // An empty or all-null list, as judged by ListUtils.allNull, yields null rather than an
      // empty list.
      boolean isEmptyList = ListUtils.allNull(result);
      JpaSessionManager.getInstance().closeWithoutCommit(manager);
      return (!isEmptyList) ? result : null;
    } catch (Exception e) {
      Log.exception(e, SignHarmonyInfo.decode(EMPTY));
    }
    return null;
  }

  @Override
  public int save(ConfigApk apk, EntityManager em) {
    // A null manager means save begins its own manager and finishes it with commitAndClose on both
    // the success path and the failure path.
    boolean insertTactic = (em == null);
    if (insertTactic) {
      em = JpaSessionManager.getInstance().beginManager();
    }
    String s = ObjectDecoder.xorDecode((Object) EMPTY);
    // The SQL placeholder is filled with ConfigApk.getApkTag(), while the other statements here
    // use EMPTY.
    s = String.format(s, ConfigApk.getApkTag());
    try {
      Query query = em.createNativeQuery(s);
      int result = query.setParameter(EMPTY, apk.getQid())
                        .setParameter(SignHarmonyInfo.decode(EMPTY), apk.getUserName())
                        .setParameter(ObjectDecoder.xorDecode((Object) EMPTY), apk.getFuncFlag())
                        .setParameter(EMPTY, apk.getPn())
                        .executeUpdate();

      // Commits before the ownership branch. For a caller's manager, beginTransactionIfNeeded then
      // opens a transaction again so the caller can keep writing.
      EntityTransaction transaction = em.getTransaction();
      transaction.commit();
      if (insertTactic) {
        JpaSessionManager.getInstance().commitAndClose(em);
      } else {
        JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
      }
      return result;
    } catch (Exception e) {
      if (insertTactic) {
        JpaSessionManager.getInstance().commitAndClose(em);
      } else {
        JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
      }

      // Errors flagged by DbUtil.hasSpecialCause become a warning and return 1, the same value as
      // one updated row. Any other error is logged in full and returns 0.
      if (DbUtil.hasSpecialCause(e)) {
        Log.warn(ExceptionMessages.summarize(e));
        return 1;
      } else {
        Log.exception(e, SignHarmonyInfo.decode(EMPTY));
        return 0;
      }
    }
  }

  @Override
  public int insert(ConfigApk apk, EntityManager em) {
    boolean insertTactic = (em == null);
    JpaSessionManager sessionManager = JpaSessionManager.getInstance();
    if (insertTactic) {
      em = sessionManager.beginManager();
    }
    String s = ObjectDecoder.xorDecode((Object) EMPTY);
    s = String.format(s, EMPTY);
    try {
      Query query = em.createNativeQuery(s);
      // Binds only the function flag and the qid, where save binds four values. It returns the
      // number of affected rows.
      int result = query.setParameter(SignHarmonyInfo.decode(EMPTY), apk.getFuncFlag())
                        .setParameter(EMPTY, apk.getQid())
                        .executeUpdate();

      EntityTransaction transaction = em.getTransaction();
      transaction.commit();
      if (insertTactic) {
        JpaSessionManager.getInstance().commitAndClose(em);
      } else {
        JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
      }
      return result;
    } catch (Exception e) {
      if (insertTactic) {
        JpaSessionManager.getInstance().commitAndClose(em);
      } else {
        JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
      }
      // After the manager is settled, any failure is logged and reported as 0 rows.
      Log.exception(e, ObjectDecoder.xorDecode((Object) EMPTY));
      return 0;
    }
  }
}
