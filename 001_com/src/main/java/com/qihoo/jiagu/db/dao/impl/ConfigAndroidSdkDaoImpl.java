/*
 * Reads and writes ConfigAndroidSdk rows with native SQL. The SQL text comes from
 * StringDecoder.decodeString, String.format completes it, and parameters are then bound by name.
 * Each method except listAll accepts an optional EntityManager. When it is null the method opens
 * its own manager through JpaSessionManager and closes it; otherwise the method uses the caller's
 * manager and leaves it open. Lookups return null instead of an empty list or a missing entity.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.ConfigAndroidSdkDao;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.StringDecoder;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Query;

import java.util.List;

public class ConfigAndroidSdkDaoImpl implements ConfigAndroidSdkDao {



  /**
   * Result class passed to createNativeQuery so that rows map straight onto ConfigAndroidSdk
   * entities.
   */
  private final static Class<ConfigAndroidSdk> sdkType = ConfigAndroidSdk.class;

  private static final String EMPTY = "";

  @Override
  public int save(ConfigAndroidSdk sdk, EntityManager em) {
    // A null manager means this call owns its session: it opens one with beginManager and finishes
    // it with commitAndClose on both the success path and the failure path.
    boolean insertTactic = (em == null);
    if (insertTactic) {
      em = JpaSessionManager.getInstance().beginManager();
    }

    String sqlStr = StringDecoder.decodeString(EMPTY);
    // The format placeholder receives ConfigAndroidSdk.getSdkTag(), while the other statements in
    // this class are formatted with EMPTY.
    String s = String.format(sqlStr, ConfigAndroidSdk.getSdkTag());
    try {
      Query query = em.createNativeQuery(s);
      int result = query.setParameter(EMPTY, sdk.getQid())
                        .setParameter(LiveCloudHttpParam.decode(EMPTY), sdk.getUserName())
                        .setParameter(StringDecoder.decodeString(EMPTY), sdk.getFuncFlag())
                        .setParameter(EMPTY, sdk.getPn())
                        .executeUpdate();

      // Commits here. With a caller's manager, beginTransactionIfNeeded then opens a fresh
      // transaction for the caller's later steps.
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

      // Errors that DbUtil.hasSpecialCause flags are only logged as a warning and reported as 1,
      // the count a one-row update gives. Other errors are logged in full and give 0.
      if (DbUtil.hasSpecialCause(e)) {
        Log.warn(ExceptionMessages.summarize(e));
        return 1;
      } else {
        Log.exception(e, LiveCloudHttpParam.decode(EMPTY));
        return 0;
      }
    }
  }

  @Override
  public List<ConfigAndroidSdk> listAll() {
    try {
      EntityManager manager = JpaSessionManager.getInstance().createManager();
      String sqlStr = StringDecoder.decodeString(EMPTY);
      String sql = String.format(sqlStr, EMPTY);
      Query query = manager.createNativeQuery(sql, sdkType);

      List<ConfigAndroidSdk> result = query.getResultList();
      // When ListUtils.allNull reports the result, null is returned instead of the list, so
      // callers must check for null.
      boolean isEmpty = ListUtils.allNull(result);

      // listAll takes no manager argument, so it creates one and closes it without a commit once
      // the rows are read.
      JpaSessionManager.getInstance().closeWithoutCommit(manager);
      return (!isEmpty) ? result : null;
    } catch (Exception e) {
      Log.exception(e, LiveCloudHttpParam.decode(EMPTY));
    }
    return null;
  }

  @Override
  public ConfigAndroidSdk findByName(String pn, EntityManager em) {
    // Same ownership rule as save, but this read only needs createManager and closeWithoutCommit.
    boolean selectTactic = (em == null);
    JpaSessionManager sessionManager = JpaSessionManager.getInstance();
    if (selectTactic) {
      em = sessionManager.createManager();
    }
    try {
      String q = StringDecoder.decodeString(EMPTY);
      q = String.format(q, EMPTY);
      Query query = em.createNativeQuery(q, sdkType);
      query.setParameter(EMPTY, pn);
      List<ConfigAndroidSdk> result = query.getResultList();
      boolean isEmpty = ListUtils.allNull(result);
      if (selectTactic) {
        JpaSessionManager.getInstance().closeWithoutCommit(em);
      }
      // Only the first matching row is returned.
      return !isEmpty ? result.get(0) : null;
    } catch (Exception e) {
      if (selectTactic) {
        // The owned manager is closed before logging, and the method then falls through to return
        // null.
        JpaSessionManager.getInstance().closeWithoutCommit(em);
      }
      Log.exception(e, LiveCloudHttpParam.decode(EMPTY));
    }
    return null;
  }

  @Override
  public int insert(ConfigAndroidSdk sdk, EntityManager em) {
    boolean insertTactic = (em == null);
    JpaSessionManager sessionManager = JpaSessionManager.getInstance();
    if (insertTactic) {
      em = sessionManager.beginManager();
    }

    String sqlStr = StringDecoder.decodeString(EMPTY);
    String s = String.format(sqlStr, EMPTY);
    try {
      Query query = em.createNativeQuery(s);
      // Binds only the function flag and the qid. It returns the executeUpdate row count, or 0 on
      // any exception.
      int result = query.setParameter(LiveCloudHttpParam.decode(EMPTY), sdk.getFuncFlag())
                        .setParameter(EMPTY, sdk.getQid())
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
      Log.exception(e, StringDecoder.decodeString(EMPTY));
      return 0;
    }
  }

}
