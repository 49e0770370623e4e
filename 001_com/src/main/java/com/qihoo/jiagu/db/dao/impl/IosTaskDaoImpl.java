/*
 * Writes and reads iOS task rows through native SQL on a JPA EntityManager. Each method that takes
 * a manager parameter treats null as a request to manage one itself, and otherwise leaves closing
 * to the caller. Write methods open their own manager with beginManager and finish it with
 * commitAndClose. insert, merge and update commit the current transaction themselves, then ask
 * JpaSessionManager to start one again on a caller's manager so it stays usable. Read methods open
 * managers with createManager and release them with closeWithoutCommit. Failures are logged and
 * turned into 0, null or no effect rather than thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import static com.qihoo.jiagu.http.retry.StringLookup.decode;
import static com.qihoo.jiagu.util.MultiChannelBuilder.decodeString;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomIosTaskLogResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.TaskIosDao;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;

import java.util.List;

public class IosTaskDaoImpl implements TaskIosDao {

    /**
     * Result class given to createNativeQuery so native rows are mapped onto TaskIos entities.
     */
    private static final Class<TaskIos> TASK_IOS_CLASS = TaskIos.class;
    /**
     * Filler passed to String.format for statements that need no extra text.
     */
    private static final String EMPTY = "";

    /**
     * Returns the count from executeUpdate on success, 1 when DbUtil.hasSpecialCause matches the
     * failure, and 0 for any other failure. The statement text is formatted with
     * TaskIos.defaultValue() before thirteen named parameters are bound from the task.
     */
    @Override
    public int insert(TaskIos t, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql = String.format(decode(""), TaskIos.defaultValue());
        int executeUpdate;
        try {
            executeUpdate = em.createNativeQuery(sql)
                    .setParameter(decodeString(""), t.getTaskId())
                    .setParameter(decode(""), t.getUserName())
                    .setParameter(decodeString(""), t.getFileName())
                    .setParameter(decode(""), t.getFilePath())
                    .setParameter(decodeString(""), t.getFileMd5())
                    .setParameter(decode(""), t.getVersion())
                    .setParameter(decodeString(""), t.getFileSize())
                    .setParameter(decode(""), t.getPackageName())
                    .setParameter(decodeString(""), t.getSubmitDate())
                    .setParameter(decode(""), t.getIosInfoKey())
                    .setParameter(decodeString(""), t.getApplicationName())
                    .setParameter("", t.getQid())
                    .setParameter(decode(""), t.getTaskStatus())
                    .executeUpdate();
            // Commits on whichever manager is in use, whether opened here or passed in. For a
            // caller's manager, the following call starts a transaction again so later work on it
            // still runs inside one.
            em.getTransaction().commit();
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return executeUpdate;
        } catch (Exception e) {
            // Cleanup mirrors the success path, so a failure still closes an owned manager or
            // restores a transaction on a caller's manager.
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }

            // A failure that DbUtil.hasSpecialCause recognises is logged only as a short warning
            // and reported as one affected row, so callers treat it like a successful insert.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                executeUpdate = 1;
            } else {
                Log.exception(e, decodeString(""));
                executeUpdate = 0;
            }
            return executeUpdate;
        }
    }

    /**
     * Binds only the info key, task id and qid from the task, commits, and returns the update
     * count, or 0 after logging a failure.
     */
    @Override
    public int merge(TaskIos t, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = String.format(decode(""), EMPTY);
            int executeUpdate = em.createNativeQuery(sql)
                    .setParameter(decodeString(""), t.getIosInfoKey())
                    .setParameter(decode(""), t.getTaskId())
                    .setParameter("", t.getQid())
                    .executeUpdate();
            em.getTransaction().commit();
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return executeUpdate;
        } catch (Exception e) {
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, decodeString(""));
            return 0;
        }
    }

    /**
     * Follows the same commit and cleanup flow as merge, but binds the task status together with
     * the task id and qid.
     */
    @Override
    public int update(TaskIos task, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = String.format(decode(""), EMPTY);
            int executeUpdate = em.createNativeQuery(sql)
                    .setParameter(decodeString(""), task.getTaskStatus())
                    .setParameter(decode(""), task.getTaskId())
                    .setParameter("", task.getQid())
                    .executeUpdate();
            em.getTransaction().commit();
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return executeUpdate;
        } catch (Exception e) {
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, decodeString(""));
            return 0;
        }
    }

    /**
     * No commit is issued here on a caller's manager, so the delete stays in that caller's
     * transaction until the caller commits it. An owned manager is committed through
     * commitAndClose. Errors are logged, not thrown.
     */
    @Override
    public void remove(TaskIos t, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            em
                    .createNativeQuery(String.format(decode(""), EMPTY))
                    .setParameter(decodeString(""), t.getTaskId())
                    .setParameter("", t.getQid())
                    .executeUpdate();
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, decode(""));
        }
    }

    /**
     * Shares remove's ownership rules: only a manager opened here is committed and closed, and a
     * caller's pending transaction is left untouched.
     */
    @Override
    public void removeByIds(List<String> ids, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = String.format(decodeString(""), EMPTY);
            // The whole id list is bound as a single parameter, alongside the value from
            // AppState.getLastPackage(), so that state shapes which rows the statement deletes.
            em.createNativeQuery(sql)
                    .setParameter("", AppState.getLastPackage())
                    .setParameter(decode(""), ids)
                    .executeUpdate();
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            if (newEm) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, decodeString(""));
        }
    }

    /**
     * Opens a manager without a transaction when none is given, and reads rows matching userName
     * and submitDate. Returns the first row, or null when nothing usable comes back or the query
     * fails.
     */
    @Override
    public TaskIos findByKeys(String userName, String submitDate, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = String.format(decode(""), EMPTY);
            List<TaskIos> mRet = em.createNativeQuery(sql, TASK_IOS_CLASS)
                    .setParameter(decodeString(""), userName)
                    .setParameter("", submitDate)
                    .getResultList();
            // Emptiness is checked before the manager is closed. When ListUtils.allNull reports
            // the results as empty, null is returned instead of a row.
            boolean empty = ListUtils.allNull(mRet);
            if (newEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!empty) {
                return mRet.get(0);
            }
            return null;
        } catch (Exception e) {
            if (newEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, decode(""));
            return null;
        }
    }

    /**
     * Takes no manager parameter and always opens its own. Returns the full list, or null when the
     * results count as empty or the query fails, so callers must check for null rather than an
     * empty list.
     */
    @Override
    public List<TaskIos> listByKey(String userName) {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = String.format(decode(""), EMPTY);
            List<TaskIos> mRet = em.createNativeQuery(sql, TASK_IOS_CLASS)
                    .setParameter("", userName)
                    .getResultList();
            boolean empty = ListUtils.allNull(mRet);
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            if (!empty) {
                return mRet;
            }
            return null;
        } catch (Exception e) {
            Log.exception(e, decodeString(""));
            return null;
        }
    }

    /**
     * Maps the native result onto CustomIosTaskLogResult rather than an entity. Returns the first
     * row for the given user and qid, or null when nothing matches or the query fails.
     */
    @Override
    public CustomIosTaskLogResult queryLogResult(String userName, String qid, EntityManager em) {
        boolean newEm = em == null;
        if (newEm) {
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = String.format(decodeString(""), EMPTY);
            List<CustomIosTaskLogResult> mRet = em.createNativeQuery(sql, CustomIosTaskLogResult.class)
                    .setParameter(decode(""), userName)
                    .setParameter("", qid).getResultList();
            boolean empty = ListUtils.allNull(mRet);
            if (newEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!empty) {
                return mRet.get(0);
            }
            return null;
        } catch (Exception e) {
            if (newEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, decodeString(""));
            return null;
        }
    }
}
