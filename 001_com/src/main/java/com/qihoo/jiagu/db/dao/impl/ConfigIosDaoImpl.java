/*
 * Reads and writes ConfigIos rows with native SQL on JPA EntityManagers taken from the
 * JpaSessionManager singleton. A null EntityManager makes a method open its own manager and close
 * it. A passed manager is reused, committed by the write methods and given a new transaction
 * through beginTransactionIfNeeded. Failures are logged and reported as 0 or null, and recognised
 * insert failures as 1.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.alveto.core.cert.TextDecoder;
import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.entity.ConfigIos;
import com.qihoo.jiagu.db.dao.ConfigIosDao;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * Holds no instance state; each call works only from its arguments and the JpaSessionManager
 * singleton.
 */
public class ConfigIosDaoImpl implements ConfigIosDao {

    /**
     * Format argument for templates that need no extra text.
     */
    private static final String EMPTY = "";

    /**
     * Result class so that native rows map to ConfigIos in findByName and listAll.
     */
    private static final Class<ConfigIos> CLZ = ConfigIos.class;

    /**
     * Binds funcFlag and qid and returns executeUpdate's row count, or 0 after a logged failure; a
     * caller-supplied manager needs an active transaction because it is committed below.
     */
    @SuppressWarnings("unchecked")
    @Override
    public int save(ConfigIos iConfig, EntityManager em) {
        // a manager opened here is also closed here
        final boolean _close = (em == null);
        JpaSessionManager sm = JpaSessionManager.getInstance();
        if (_close) {
            em = sm.beginManager();
        }
        String sql = TextDecoder.decode("");

        sql = String.format(sql, EMPTY);
        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter(MulApkLoader.unscramble(""), iConfig.getFuncFlag())
                    .setParameter("", iConfig.getQid())
                    .executeUpdate();
            // Commits the caller's whole transaction, including earlier work on that manager, not
            // just this statement.
            em.getTransaction().commit();
            if (_close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return ret;
        } catch (Exception e) {
            if (_close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, TextDecoder.decode(""));
        }
        return 0;
    }

    /**
     * Returns the first mapped ConfigIos, ignoring any further matches, or null when
     * ListUtils.allNull flags the rows or the query fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public ConfigIos findByName(String name, EntityManager em) {
        final boolean _close = (em == null);
        JpaSessionManager sm = JpaSessionManager.getInstance();
        if (_close) {
            em = sm.createManager();
        }
        try {
            String sql = TextDecoder.decode("");

            sql = String.format(sql, EMPTY);
            Query query = em.createNativeQuery(sql, CLZ);
            query.setParameter("", name);
            List<ConfigIos> list = query.getResultList();
            boolean isNull = ListUtils.allNull(list);
            // Only a manager opened here is closed, before the result is returned; a caller's
            // manager stays open.
            if (_close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!isNull) {
                return (ConfigIos) list.get(0);
            }
        } catch (Exception e) {
            if (_close) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, MulApkLoader.unscramble(""));
        }
        return null;
    }

    /**
     * Binds qid, userName, funcFlag and pn, with ConfigIos.getDefaultValue() formatted into the
     * template first; transaction handling matches save.
     */
    @Override
    public int insert(ConfigIos iConfig, EntityManager em) {
        final boolean _close = em == null;
        if (_close) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql = TextDecoder.decode("");

        sql = String.format(sql, ConfigIos.getDefaultValue());
        try {
            int ret = em.createNativeQuery(sql)
                    .setParameter("", iConfig.getQid())
                    .setParameter(MulApkLoader.unscramble(""), iConfig.getUserName())
                    .setParameter(TextDecoder.decode(""), iConfig.getFuncFlag())
                    .setParameter("", iConfig.getPn())
                    .executeUpdate();
            em.getTransaction().commit();
            if (_close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return ret;
        } catch (Exception e) {
            if ( _close) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            // failures recognised by DbUtil are only logged as a warning and reported as 1
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, MulApkLoader.unscramble(""));
        }
        // 0 covers only unrecognised failures; the 1 from the DbUtil branch looks the same as a
        // successful one-row insert.
        return 0;
    }

    /**
     * Always opens and closes its own manager and returns null, not an empty list, when allNull
     * flags the rows or the query fails.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<ConfigIos> listAll() {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = TextDecoder.decode("");
            sql = String.format(sql, EMPTY);
            Query query = em.createNativeQuery(sql, CLZ);
            List<ConfigIos> list = query.getResultList();
            boolean isNull = ListUtils.allNull(list);
            // The manager is closed before the list is handed back, so the returned entities are
            // used with no manager open.
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            if (!isNull) {
                return (List<ConfigIos>) list;
            }
        } catch (Exception e) {
            Log.exception(e, MulApkLoader.unscramble(""));
        }
        return null;
    }
}
