/*
 * Reads and writes LogTiny rows and single key values through native SQL on a JPA EntityManager
 * from the JpaSessionManager singleton. Each statement's text comes from a decode helper and goes
 * through String.format before its parameters are bound. The read methods open their own manager
 * and close it without a commit. The write methods take an optional manager: when given null they
 * open one with beginManager and finish it with commitAndClose, and otherwise they leave the
 * caller's manager open. Failures are caught and logged through Log, so callers get null or a
 * numeric fallback instead of an exception.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.base.util.text.ParamNames;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogTinyDao;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MultiChannelBuilder;

import jakarta.persistence.EntityManager;

import java.util.List;

public class LogTinyDaoImpl implements LogTinyDao {
    /**
     * Entity class passed to createNativeQuery so that result rows are mapped straight to LogTiny
     * objects.
     */
    private static final Class<LogTiny> logTinyType = LogTiny.class;

    /**
     * Runs the group query with groupName bound and returns the mapped rows. Null comes back both
     * when ListUtils.allNull holds for the result and when any step throws, so a caller cannot
     * tell a no-match result from a failure.
     */
    @Override
    public List<LogTiny> listByGroup(String groupName) {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            String sqlFormat = MultiChannelBuilder.decodeString("");
            String query = String.format(sqlFormat, "");
            List<LogTiny> list = manager.createNativeQuery(query, logTinyType).setParameter("", groupName).getResultList();
            // The manager only read here, so it is closed without a commit before the result list
            // is examined.
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            if (!ListUtils.allNull(list)) {
                return list;
            }
            return null;
        } catch (Exception e) {
            Log.exception(e, ParamNames.decode(""));
            return null;
        }
    }

    /**
     * Returns the executeUpdate row count on success. On failure it returns 1 (3 & 5) when
     * DbUtil.hasSpecialCause matches the exception, which is logged only as a warning, and 0 (5 >>
     * 3) for anything else, which is logged in full.
     */
    @Override
    public int insert(LogTiny logTiny, EntityManager manager) {
        // A null manager means this call owns its transaction. A non-null manager belongs to the
        // caller and is not closed here.
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String queryTemplate = ParamNames.decode("");
            String direction = LogTiny.emptyString();
            String query = String.format(queryTemplate, direction);
            // Three values are bound: tid, the content with a newline appended, and qid.
            int kount = manager.createNativeQuery(query)
                    .setParameter(MultiChannelBuilder.decodeString(""), logTiny.getTid())
                    .setParameter(ParamNames.decode(""), logTiny.getContent() + "\n")
                    .setParameter("", logTiny.getQid())
                    .executeUpdate();
            // The transaction is committed directly even on a caller-supplied manager, so the row
            // is written before control returns. That manager then passes through
            // beginTransactionIfNeeded before the caller uses it again.
            manager.getTransaction().commit();
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return kount;
        } catch (Exception e) {
            // Cleanup mirrors the success path: an owned manager is closed, and a caller's manager
            // goes back through beginTransactionIfNeeded, before the error is classified.
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 3 & 5;
            } else {
                Log.exception(e, MultiChannelBuilder.decodeString(""));
                return 5 >> 3;
            }
        }
    }

    /**
     * Works like insert, but only tid is bound. Any failure returns 0 (3 >> 2), and there is no
     * special-cause branch here.
     */
    @Override
    public int save(LogTiny logTiny, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String queryTemplate = ParamNames.decode("");
            String empty = "";
            // the content is formatted into the statement text, only the tid is bound
            String query = String.format(queryTemplate, empty, logTiny.getContent() + "\n");
            int kount = manager.createNativeQuery(query)
                    .setParameter(MultiChannelBuilder.decodeString(""), logTiny.getTid())
                    .executeUpdate();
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
            Log.exception(e, ParamNames.decode(""));
            return 3 >> 2;
        }
    }

    /**
     * Looks up one string by key and returns the first element, index 0 since 5 & 2 is 0. Null is
     * returned when ListUtils.allNull holds or on any exception.
     */
    @Override
    public String getValue(String key) {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            String queryTemplate = MultiChannelBuilder.decodeString("");
            String empty = "";
            String query = String.format(queryTemplate, empty);
            List<String> res = manager.createNativeQuery(query, String.class)
                    .setParameter(ParamNames.decode(""), key)
                    .getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            if (!ListUtils.allNull(res)) {
                return (res.get(5 & 2));
            }
            return null;
        } catch (Exception e) {
            Log.exception(e, MultiChannelBuilder.decodeString(""));
            return null;
        }
    }

    /**
     * Unlike insert and save, this issues no commit on a caller-supplied manager, so the statement
     * only takes effect when the caller commits. With a null manager, commitAndClose finishes the
     * work. Errors are logged and swallowed, and the caller gets no signal of failure.
     */
    @Override
    public void removeByKey(String key, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String queryTemplate = ParamNames.decode("");
            String empty = "";
            String query = String.format(queryTemplate, empty);
            manager.createNativeQuery(query)
                    .setParameter("", key)
                    .executeUpdate();
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, MultiChannelBuilder.decodeString(""));
        }
    }

    /**
     * Binds the whole keys list as a single parameter. Transaction handling and error behaviour
     * match removeByKey.
     */
    @Override
    public void removeByIds(List<String> keys, EntityManager manager) {
        boolean justOwnManager = (manager == null);
        if (justOwnManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String queryTemplate = MultiChannelBuilder.decodeString("");
            String empty = "";
            String query = String.format(queryTemplate, empty);
            manager.createNativeQuery(query)
                    .setParameter(ParamNames.decode(""), keys)
                    .executeUpdate();
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (justOwnManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, MultiChannelBuilder.decodeString(""));
        }
    }

    private static final String EMPTY = "";
}
