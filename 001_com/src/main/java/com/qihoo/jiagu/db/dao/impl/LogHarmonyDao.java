/*
 * A JPA data-access object for LogHarmonyNext records that are keyed by a tid. It reads them
 * through native queries, and it saves, inserts and deletes them. The write methods accept an
 * EntityManager that may be null: on null they open one with beginManager and finish it with
 * commitAndClose, and otherwise the caller keeps control of the manager. The read methods open
 * their own manager and close it with closeWithoutCommit. Failures are logged rather than thrown,
 * so callers learn of them only through null or 0 results.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogHarmonyNextDao;
import com.qihoo.jiagu.db.entity.LogHarmonyNext;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.StringDecoder;

import jakarta.persistence.EntityManager;

import java.util.List;

public class LogHarmonyDao implements LogHarmonyNextDao {

    /**
     * Result class for the listByKey native query, so that each row is mapped to a LogHarmonyNext
     * entity.
     */
    private static final Class<LogHarmonyNext> entityType = LogHarmonyNext.class;

    private static final String emptyText = "";

    @Override
    public List<LogHarmonyNext> listByKey(String tid) {
        try {
            // This manager belongs only to this read and is closed through closeWithoutCommit
            // before the method returns.
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            List<LogHarmonyNext> list = manager
                    .createNativeQuery(String.format(StringDecoder.decode((Object) ""), ""), entityType)
                    .setParameter("", tid)
                    .getResultList();
            // The check runs before the manager is closed. When allNull reports true, callers get
            // null rather than the list. A failed query also returns null, so null does not tell
            // "no rows" apart from an error.
            boolean empty = ListUtils.allNull(list);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            return empty ? null : list;
        } catch (Exception e) {
            Log.exception(e, TaskAab.decode(""));
            return null;
        }
    }

    @Override
    public int save(LogHarmonyNext log, EntityManager manager) {
        // a manager opened here is also closed here
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }

        try {
            String sql = String.format(TaskAab.decode(""), LogHarmonyNext.emptyString());
            int saved = manager
                    .createNativeQuery(sql)
                    .setParameter(StringDecoder.decode((Object) ""), log.getTid())
                    .setParameter(TaskAab.decode(""), log.getContent() + "\n")
                    .setParameter("", log.getQid())
                    .executeUpdate();
            // The transaction is committed here whoever owns the manager. After that, an owned
            // manager goes to commitAndClose. A caller's manager is instead passed to
            // beginTransactionIfNeeded and stays open for the caller.
            manager.getTransaction().commit();

            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }

            return saved;
        } catch (Exception e) {
            // The failure path repeats the success-path cleanup, so an owned manager still reaches
            // commitAndClose.
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            // If DbUtil.hasSpecialCause accepts the exception, only a warning is logged and 1 is
            // returned as if a row had been saved. Any other exception is logged in full and
            // returns 0.
            if(DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
            return 0;
        }
    }

    @Override
    public int insert(LogHarmonyNext log, EntityManager manager) {
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }

        try {
            // Unlike save, the content with its appended newline is placed into the SQL text
            // through String.format. Only tid is bound as a parameter.
            String sql = String.format(TaskAab.decode(""), "", log.getContent() + "\n");
            int inserted = manager
                    .createNativeQuery(sql)
                    .setParameter(StringDecoder.decode((Object) ""), log.getTid())
                    .executeUpdate();
            // The commit-then-ownership sequence matches save, so callers of either method see the
            // same state in their manager.
            manager.getTransaction().commit();

            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }

            return inserted;
        } catch (Exception e) {
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }

            // Every failure here returns 0, since insert has no special-cause check.
            Log.exception(e, TaskAab.decode(""));
            return 0;
        }
    }

    @Override
    public void removeByKey(String tid, EntityManager manager) {
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = String.format(TaskAab.decode(""), "");
            manager
                    .createNativeQuery(sql)
                    .setParameter("", tid)
                    .executeUpdate();
            // removeByKey has no commit of its own. On a caller's manager the delete stays pending
            // until the caller commits.
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }

            // The exception is logged and swallowed, so the caller cannot tell that the delete
            // failed.
            Log.exception(e, StringDecoder.decode((Object) ""));
        }
    }

    @Override
    public void removeByIds(List<String> ids, EntityManager manager) {
        boolean ownsManager = manager == null;
        if(ownsManager) {
            manager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = String.format(StringDecoder.decode((Object) ""), "");
            manager
                    .createNativeQuery(sql)
                    .setParameter(TaskAab.decode(""), ids)
                    .executeUpdate();
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if(ownsManager) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
        }
    }

    @Override
    public String getValue(String tid) {
        try {
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            List<String> list = manager
                    .createNativeQuery(String.format(StringDecoder.decode((Object) ""), ""), String.class)
                    .setParameter(TaskAab.decode(""), tid)
                    .getResultList();
            boolean empty = ListUtils.allNull(list);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            // Only the first value is returned, and any later rows are ignored.
            return empty ? null : list.get(0);
        } catch (Exception e) {
            Log.exception(e, StringDecoder.decode((Object) ""));
            return null;
        }
    }
}
