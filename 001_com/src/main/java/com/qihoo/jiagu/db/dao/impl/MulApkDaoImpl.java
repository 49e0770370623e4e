/*
 * Queries, counts, inserts, saves and bulk-updates MulApk rows with native SQL on a JPA
 * EntityManager from the JpaSessionManager singleton. Statement text comes from a decode helper
 * passed through String.format, and then name, status, id lists, limits or page values are bound
 * as parameters. Every method accepts an optional manager. Given null, the read methods open one
 * with createManager and close it without a commit, and the write methods open one with
 * beginManager and finish it with commitAndClose. Neither close method is ever called on a
 * caller-supplied manager, and most failures are logged and turned into null or a numeric
 * fallback.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.base.query.QueryNames;
import com.qihoo.jiagu.bean.AssetsInfo;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.MulApkDao;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;

import java.util.List;

public class MulApkDaoImpl implements MulApkDao {
    /**
     * Entity class handed to createNativeQuery so that result rows come back as MulApk objects.
     */
    private static final Class<MulApk> mulApkType = MulApk.class;

    /**
     * Binds name, status and the whole idList as one parameter and returns the mapped rows. Null
     * means either that ListUtils.allNull held for the result or that the query threw.
     */
    @Override
    public List<MulApk> findByIds(List<Integer> idList, String name, String status, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sqlFormat = AssetsInfo.unscramble("");
            String queryString = String.format(sqlFormat, "");
            List<MulApk> list = manager.createNativeQuery(queryString, mulApkType)
                    .setParameter(QueryNames.decode(""), name)
                    .setParameter("", status)
                    .setParameter(AssetsInfo.unscramble(""), idList)
                    .getResultList();
            // Only a manager opened in this call is closed. A caller's manager stays open for its
            // next query.
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!ListUtils.allNull(list)) {
                return list;
            }
            return null;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, QueryNames.decode(""));
            return null;
        }
    }

    /**
     * Binds key as the only parameter and returns every mapped row. It returns null on an all-null
     * result or on an error.
     */
    @Override
    public List<MulApk> listByKey(String key, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sqlFormat = QueryNames.decode("");
            String channel = "";
            String queryString = String.format(sqlFormat, channel);
            List<MulApk> list = manager.createNativeQuery(queryString, mulApkType)
                    .setParameter("", key)
                    .getResultList();
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!ListUtils.allNull(list)) {
                return list;
            }
            return null;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, AssetsInfo.unscramble(""));
            return null;
        }
    }

    /**
     * Binds status and the keys list. No commit is issued on a caller-supplied manager, so the
     * change lands only when the caller commits. Failures are logged and not reported back.
     */
    @Override
    public void removeByIds(List<String> keys, String status, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String queryTemplate = AssetsInfo.unscramble("");
            String queryString = String.format(queryTemplate, "");
            manager.createNativeQuery(queryString)
                    .setParameter("", status)
                    .setParameter(QueryNames.decode(""), keys)
                    .executeUpdate();
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, AssetsInfo.unscramble(""));
        }
    }

    /**
     * Reads one integer for the name and status pair from the first row, index 0 since 5 >> 3 is
     * 0. An all-null result and an exception both yield 0 (3 ^ 3), so a zero count does not
     * separate a failure from no match.
     */
    @Override
    public int countByKeys(String name, String status, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sqlFormat = QueryNames.decode("");
            String param0 = "";
            String queryString = String.format(sqlFormat, param0);
            List<Integer> list = manager.createNativeQuery(queryString, Integer.class)
                    .setParameter(AssetsInfo.unscramble(""), name)
                    .setParameter("", status)
                    .getResultList();
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!ListUtils.allNull(list)) {
                // If the first element is null while ListUtils.allNull still reports false,
                // unboxing throws here and the catch returns 0.
                int result = list.get(5 >> 3);
                return result;
            }
            return 0;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, QueryNames.decode(""));
            return 3 ^ 3;
        }
    }

    /**
     * Returns only the first mapped row for name and status (5 >> 5 is 0) and ignores the rest. It
     * returns null on an all-null result or on an error.
     */
    @Override
    public MulApk findByPair(String name, String status, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sqlFormat = QueryNames.decode("");
            String param0 = "";
            String queryString = String.format(sqlFormat, param0);
            List<MulApk> list = manager.createNativeQuery(queryString, mulApkType)
                    .setParameter(AssetsInfo.unscramble(""), name)
                    .setParameter(param0, status)
                    .getResultList();
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!ListUtils.allNull(list)) {
                return list.get(5 >> 5);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, QueryNames.decode(""));
            return null;
        }
    }

    /**
     * Uses the same name and status bindings as findByPair plus limit as a third parameter, and
     * returns the whole list rather than one row.
     */
    @Override
    public List<MulApk> findByLimit(String name, String status, int limit, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sqlFormat = QueryNames.decode("");
            String param0 = "";
            String queryString = String.format(sqlFormat, param0);
            List<MulApk> list = manager.createNativeQuery(queryString, mulApkType)
                    .setParameter(AssetsInfo.unscramble(""), name)
                    .setParameter("", status)
                    .setParameter(QueryNames.decode(""), limit)
                    .getResultList();
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!ListUtils.allNull(list)) {
                return list;
            }
            return null;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, AssetsInfo.unscramble(""));
            return null;
        }
    }

    /**
     * Binds status, id and qid. The statement text is built before the try block, so an exception
     * from the decode helper or String.format reaches the caller unlogged, and an owned manager is
     * not closed in that case.
     */
    @Override
    public int insert(MulApk mulApk, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        String sqlTemplate = AssetsInfo.unscramble("");
        String empty = "";
        String sqlString = String.format(sqlTemplate, empty);
        try {
            int kount = manager.createNativeQuery(sqlString)
                    .setParameter(QueryNames.decode(""), mulApk.getStatus())
                    .setParameter(AssetsInfo.unscramble(""), mulApk.getId())
                    .setParameter("", mulApk.getQid())
                    .executeUpdate();
            // The transaction is committed directly even on a caller-supplied manager. That
            // manager then goes through beginTransactionIfNeeded, on the success path and on the
            // failure path.
            manager.getTransaction().commit();
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return kount;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, QueryNames.decode(""));
            // Failure returns 0, since 2 & 5 is 0, after the owned manager is closed or the
            // caller's manager is passed to beginTransactionIfNeeded.
            return 2 & 5;
        }
    }

    /**
     * Binds channelID, status, pageNum and pageSize in that order. How pageNum becomes an offset
     * is decided by the statement text, not by this method.
     */
    @Override
    public List<MulApk> findPage(String channelID, String status, int pageNum, int pageSize, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String queryTemplate = AssetsInfo.unscramble("");
            String empty = "";
            String queryString = String.format(queryTemplate, empty);
            List<MulApk> list = manager.createNativeQuery(queryString, mulApkType)
                    .setParameter(QueryNames.decode(""), channelID)
                    .setParameter(empty, status)
                    .setParameter(AssetsInfo.unscramble(""), pageNum)
                    .setParameter(QueryNames.decode(""), pageSize)
                    .getResultList();
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!ListUtils.allNull(list)) {
                return list;
            }
            return null;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, AssetsInfo.unscramble(""));
            return null;
        }
    }

    /**
     * Binds seven fields in order: id, submitDate, apkId, channelID, status, name and qid. As in
     * insert, the statement text is prepared outside the try block, so a failure there is not
     * caught by this method.
     */
    @Override
    public int save(MulApk mulApk, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        String sqlTemplate = AssetsInfo.unscramble("");
        String state = MulApk.emptyString();
        String sqlString = String.format(sqlTemplate, state);
        try {
            int kount = manager.createNativeQuery(sqlString)
                    .setParameter(QueryNames.decode(""), mulApk.getId())
                    .setParameter(AssetsInfo.unscramble(""), mulApk.getSubmitDate())
                    .setParameter(QueryNames.decode(""), mulApk.getApkId())
                    .setParameter(AssetsInfo.unscramble(""), mulApk.getChannelID())
                    .setParameter(QueryNames.decode(""), mulApk.getStatus())
                    .setParameter(AssetsInfo.unscramble(""), mulApk.getName())
                    .setParameter("", mulApk.getQid())
                    .executeUpdate();
            // Commits even a caller's transaction, then reopens through beginTransactionIfNeeded,
            // matching insert.
            manager.getTransaction().commit();
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return kount;
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            // A DbUtil.hasSpecialCause match is logged as a warning and returns 1 (3 >> 1). Any
            // other error is logged in full and falls through to return 0 (4 & 8), so callers can
            // tell the two failure kinds apart.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 3 >> 1;
            } else {
                Log.exception(e, QueryNames.decode(""));
            }
            return 4 & 8;
        }
    }

    private static final String EMPTY = "";
}
