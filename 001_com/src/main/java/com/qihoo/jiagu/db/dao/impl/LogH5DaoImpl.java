/*
 * Writes, deletes and reads LogH5 rows through native queries whose text comes from decoded
 * strings and is completed with String.format. Each write method takes an optional EntityManager:
 * when it is null the method opens its own through JpaSessionManager and ends it with
 * commitAndClose, otherwise it works in the caller's manager and leaves closing to the caller.
 * Both read methods open a fresh manager and close it without commit. Failures are logged and
 * turned into a return value of 0 or null rather than thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttpParam;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.dao.LogH5Dao;
import com.qihoo.jiagu.db.entity.LogH5;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class LogH5DaoImpl implements LogH5Dao {

    /**
     * Entity class passed to createNativeQuery in listByKey so that result rows are mapped to
     * LogH5 objects.
     */
    private static final Class<LogH5> logClass = LogH5.class;

    /**
     * Filled into the first format slot of the insert, remove and read statements.
     */
    private static final String EMPTY = "";

    @Override
    public int insert(LogH5 logH5, EntityManager entityManager) {
        // Evaluates to 0, the row count reported if nothing runs.
        int result = 0x1 & 0x0;
        // True only when no manager was supplied: a null manager gives 0x0 | (0x1 & 0x1) = 1, any
        // other gives 0x0 | (0x1 & 0x0) = 0, since & binds tighter than |.
        boolean isNew = 0x1 == (0x0 | 0x1 & (entityManager == null ? 0x1 : 0x0));
        if (isNew) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // The content is placed into the statement text, the tid is bound as a parameter
            final String jpql = BaseVipInfo.decodeXorString("");
            // A newline is appended to the content before it is formatted in.
            Query query = entityManager.createNativeQuery(String.format(jpql, EMPTY, logH5.getContent() + "\n"));
            result = query.setParameter(LiveCloudHttpParam.decode(""), logH5.getTid()).executeUpdate();
            // The commit runs for both owned and supplied managers; a supplied manager is then
            // passed to beginTransactionIfNeeded so the caller gets it back for further work.
            entityManager.getTransaction().commit();
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
        } catch (Exception ex) {
            // The same ownership split as the success path applies, so an owned manager is still
            // closed when the update throws.
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            Log.exception(ex, BaseVipInfo.decodeXorString(""));
            // Any failure reports 0 rows.
            result = 0x0;
        }
        return result;
    }

    @Override
    public int save(LogH5 logH5, EntityManager entityManager) {
        int result = 0x0 | 0x0;
        boolean isNew = 0x1 == (0x0 | 0x1 & (entityManager == null ? 0x1 : 0x0));
        if (isNew) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            final String jpql = BaseVipInfo.decodeXorString("");
            // Here tid, content with a trailing newline and qid are all bound as parameters, and
            // only LogH5.getDefaultValue() is formatted into the statement.
            Query query = entityManager.createNativeQuery(String.format(jpql, LogH5.getDefaultValue())).setParameter(LiveCloudHttpParam.decode(""), logH5.getTid()).setParameter(BaseVipInfo.decodeXorString(""), logH5.getContent() + "\n").setParameter("", logH5.getQid());
            result = query.executeUpdate();
            entityManager.getTransaction().commit();
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
        } catch (Exception ex) {
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            // A recognised cause is only logged as a warning and reported as one row
            if (DbUtil.hasSpecialCause(ex)) {
                Log.warn(ExceptionMessages.summarize(ex));
                result = 0x1;
            } else {
                Log.exception(ex, LiveCloudHttpParam.decode(""));
                // Other causes are logged with the exception and count as 0 rows, so a caller
                // cannot tell them from an update that matched nothing.
                result = 0x0 & 0x0;
            }
        }
        return result;
    }

    @Override
    public void removeByIds(List<String> ids, EntityManager entityManager) {
        boolean isNew = 0x1 == (0x0 | 0x1 & (entityManager == null ? 0x1 : 0x0));
        if (isNew) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            final String jpql = LiveCloudHttpParam.decode("");
            // The whole id list is bound to a single parameter.
            Query query = entityManager.createNativeQuery(String.format(jpql, EMPTY)).setParameter(BaseVipInfo.decodeXorString(""), ids);
            query.executeUpdate();
            // Unlike insert and save, nothing is committed here; with a supplied manager the
            // change stays in the caller's transaction until the caller commits.
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception ex) {
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            Log.exception(ex, LiveCloudHttpParam.decode(""));
        }
    }

    @Override
    public void removeByKey(String key, EntityManager entityManager) {
        boolean isNew = 0x1 == (0x0 | 0x1 & (entityManager == null ? 0x1 : 0x0));
        if (isNew) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            final String jpql = BaseVipInfo.decodeXorString("");
            // Same pattern as removeByIds, with one key bound instead of a list; failures are only
            // logged, so callers get no signal.
            Query query = entityManager.createNativeQuery(String.format(jpql, EMPTY)).setParameter("", key);
            query.executeUpdate();
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception ex) {
            if (isNew) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            Log.exception(ex, LiveCloudHttpParam.decode(""));
        }
    }

    @Override
    public List<LogH5> listByKey(String key) {
        try {
            EntityManager entityManager = JpaSessionManager.getInstance().createManager();
            final String jpql = LiveCloudHttpParam.decode("");
            Query query = entityManager.createNativeQuery(String.format(jpql, EMPTY), logClass).setParameter("", key);
            List<LogH5> logH5List = query.getResultList();
            // Reading needs no commit, so the manager is closed without one.
            JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            // Null instead of a list whenever ListUtils.allNull accepts the result, so callers
            // must null-check rather than test for emptiness.
            return ListUtils.allNull(logH5List) ? null : logH5List;
        } catch (Exception ex) {
            Log.exception(ex, BaseVipInfo.decodeXorString(""));
            return null;
        }
    }

    @Override
    public String getValue(String key) {
        try {
            EntityManager entityManager = JpaSessionManager.getInstance().createManager();
            final String jpql = LiveCloudHttpParam.decode("");
            Query query = entityManager.createNativeQuery(String.format(jpql, EMPTY), String.class).setParameter(BaseVipInfo.decodeXorString(""), key);
            List<String> values = query.getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            // Only the first value is returned; the index expression 0x0 | 0x0 & 0x0 evaluates to
            // 0.
            return ListUtils.allNull(values) ? null : values.get(0x0 | 0x0 & 0x0);
        } catch (Exception ex) {
            Log.exception(ex, LiveCloudHttpParam.decode(""));
            return null;
        }
    }

}
