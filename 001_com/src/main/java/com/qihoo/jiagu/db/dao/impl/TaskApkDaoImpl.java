/*
 * Reads and writes TaskApk rows, plus one CustomApkTaskLogResult lookup, through native SQL on a
 * JPA EntityManager. Every method except listByKey accepts a caller's EntityManager. When given
 * null, the method opens its own from JpaSessionManager: beginManager for writes and createManager
 * for reads. Writes that return a count commit the current transaction themselves, then reopen one
 * on a caller's manager so the caller can keep using it. Failures are logged rather than thrown
 * and come back as null, 0 or nothing, except that insert reports 1 for exceptions
 * DbUtil.hasSpecialCause recognises.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomApkTaskLogResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.TaskApkDao;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.ui.info2.FillFlowLayout;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * Native-query data access for TaskApk records.
 */
public class TaskApkDaoImpl implements TaskApkDao {

    /**
     * Result class handed to the native queries so each returned row is mapped straight onto a
     * TaskApk entity.
     */
    private static final Class<TaskApk> taskApkClass = TaskApk.class;
    private static final String emptyString = "";

    @Override
    public void remove(TaskApk taskApk, EntityManager entityManager) {
        // A null manager means this method owns one for the call. In that case it commits and
        // closes it, while a caller's manager is left open with the delete inside the caller's
        // transaction.
        boolean createEntityManager = false;
        if (entityManager == null) {
            createEntityManager = true;
        }
        if (createEntityManager) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Deletes by task id and qid bound as named parameters, and the executeUpdate row
            // count is dropped.
            entityManager
                .createNativeQuery(
                    String.format(ColorTheme.unscramble(""),
                        ""))
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getTaskId())
                .setParameter("", taskApk.getQid())
                .executeUpdate();
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception e) {
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            // The exception is only logged, so the caller sees the same outcome whether the delete
            // ran or failed.
            Log.exception(e,
                ColorTheme.unscramble(""));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<TaskApk> listByKey(String qid) {
        try {
            // Unlike the other lookups, this one cannot join a caller's manager and always opens a
            // fresh read-only one.
            EntityManager entityManager = JpaSessionManager.getInstance().createManager();
            List<TaskApk> tempList = entityManager
                .createNativeQuery(
                    String.format(ColorTheme.unscramble(""),
                        ""), taskApkClass)
                .setParameter("", qid).getResultList();
            List<TaskApk> r = null;
            // When ListUtils.allNull reports the result list as true, r stays null, so callers get
            // null instead of a list and must null-check.
            if (!ListUtils.allNull(tempList)) {
                r = tempList;
            }
            // The manager is closed without commit because the native query only reads.
            JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            return r;
        } catch (Exception e) {
            Log.exception(e,
                FillFlowLayout.unscramble(""));
        }
        // Reached only after an exception, so null here means both "query failed" and, through r
        // above, "nothing usable found".
        return null;
    }

    @Override
    public int update(TaskApk taskApk, EntityManager entityManager) {
        // Same ownership rule as remove: a null argument makes this method open, commit and close
        // its own manager.
        boolean createEntityManager = false;
        if (entityManager == null) {
            createEntityManager = true;
        }
        if (createEntityManager) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Writes the task status onto the row matched by task id and qid, binding three named
            // parameters.
            Query query = entityManager
                .createNativeQuery(
                    String.format(ColorTheme.unscramble(""),
                        ""))
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getTaskStatus())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getTaskId())
                .setParameter("", taskApk.getQid());
            int ret = query.executeUpdate();
            // Commits the manager's active transaction directly, so the status change is committed
            // before returning even when the manager belongs to the caller.
            entityManager.getTransaction().commit();
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                // The caller's manager just had its transaction committed, so a new one is started
                // if needed and the caller's later writes still find an active transaction.
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            return ret;
        } catch (Exception e) {
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            Log.exception(e,
                FillFlowLayout.unscramble(""));
        }
        // 0 is returned only after an exception, matching what executeUpdate would report when no
        // row matched.
        return 0;
    }

    @Override
    public TaskApk findByKeys(String taskId, String qid, EntityManager entityManager) {
        boolean createEntityManager = false;
        if (entityManager == null) {
            createEntityManager = true;
        }
        if (createEntityManager) {
            // A read, so an owned manager comes from createManager rather than beginManager and is
            // later closed without commit.
            entityManager = JpaSessionManager.getInstance().createManager();
        }
        try {
            TaskApk r = null;
            List<TaskApk> tempList = entityManager.createNativeQuery(
                String.format(
                    ColorTheme.unscramble(""),
                    ""), taskApkClass)
                .setParameter(FillFlowLayout.unscramble(""), taskId)
                .setParameter("", qid).getResultList();
            if (!ListUtils.allNull(tempList)) {
                // Only the first row is returned. If the query yields several rows for the same
                // task id and qid, the rest are ignored.
                r = tempList.get(0);
            }
            if (createEntityManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            return r;
        } catch (Exception e) {
            if (createEntityManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            Log.exception(e,
                ColorTheme.unscramble(""));
            return null;
        }
    }

    @Override
    public void removeByIds(List<String> taskIds, EntityManager entityManager) {
        boolean createEntityManager = false;
        if (entityManager == null) {
            createEntityManager = true;
        }
        if (createEntityManager) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Bulk delete that binds the whole taskIds list as one parameter and scopes the rows
            // by AppState.getLastPackage() rather than by qid.
            entityManager
                .createNativeQuery(
                    String.format(FillFlowLayout.unscramble(""),
                        ""))
                .setParameter("", AppState.getLastPackage()).setParameter(
                    ColorTheme.unscramble(""),
                    taskIds).executeUpdate();
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception e) {
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            Log.exception(e,
                FillFlowLayout.unscramble(""));
        }
    }

    @Override
    public int merge(TaskApk taskApk, EntityManager entityManager) {
        boolean createEntityManager = false;
        if (entityManager == null) {
            createEntityManager = true;
        }
        if (createEntityManager) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Despite the method's name, only the apk info key is written, on the row matched by
            // task id and qid. The other TaskApk fields are not sent.
            Query query = entityManager
                .createNativeQuery(
                    String.format(ColorTheme.unscramble(""),
                        ""))
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getApkInfoKey())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getTaskId())
                .setParameter("", taskApk.getQid());
            int ret = query.executeUpdate();
            // Same commit-then-reopen sequence as update, so a caller's manager ends with an open
            // transaction.
            entityManager.getTransaction().commit();
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            return ret;
        } catch (Exception e) {
            if (createEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            Log.exception(e,
                FillFlowLayout.unscramble(""));
        }
        return 0;
    }

    @Override
    public int insert(TaskApk taskApk, EntityManager entityManager) {
        boolean newEntityManager = false;
        if (entityManager == null) {
            newEntityManager = true;
        }
        if (newEntityManager) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        // The statement text is built before the try block, so an exception from String.format or
        // getDefaultLabel reaches the caller instead of being logged.
        String sql = String.format(ColorTheme.unscramble(""),
            TaskApk.getDefaultLabel());
        try {
            // Binds thirteen named parameters, one per TaskApk field from task id through qid, so
            // a column added to the statement needs a matching setParameter here.
            Query query = entityManager.createNativeQuery(sql)
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getTaskId())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getUserName())
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getFileName())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getFilePath())
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getFileMd5())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getVersion())
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getFileSize())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getPackageName())
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getSubmitDate())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getSignMd5())
                .setParameter(FillFlowLayout.unscramble(""),
                    taskApk.getApkInfoKey())
                .setParameter(ColorTheme.unscramble(""),
                    taskApk.getTaskStatus())
                .setParameter("", taskApk.getQid());
            int ret = query.executeUpdate();
            // Commits the insert immediately, then the branch below reopens a transaction on a
            // caller's manager.
            entityManager.getTransaction().commit();
            if (newEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            return ret;
        } catch (Exception e) {
            if (newEntityManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            // Exceptions DbUtil.hasSpecialCause recognises are logged only as a warning summary
            // and reported as 1. A caller checking for a non-zero count therefore treats that case
            // as if one row had been inserted.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            } else {
                Log.exception(e,
                    FillFlowLayout.unscramble(""));
                // Any other failure yields 0, the same value as an insert that touched no rows.
                return 0;
            }
        }
    }

    @Override
    public CustomApkTaskLogResult queryLogResult(String taskId, String qid, EntityManager entityManager) {
        // force plays the same role as createEntityManager elsewhere: true means this method
        // opened the manager and must close it.
        boolean force = false;
        if (entityManager == null) {
            force = true;
        }
        if (force) {
            entityManager = JpaSessionManager.getInstance().createManager();
        }
        try {
            // The native query maps rows onto CustomApkTaskLogResult instead of TaskApk, so its
            // selected columns must line up with that class's mapping.
            Query query = entityManager.createNativeQuery(
                String.format(
                    FillFlowLayout.unscramble(""),
                    ""),
                CustomApkTaskLogResult.class);
            query.setParameter(ColorTheme.unscramble(""), taskId);
            query.setParameter("", qid);
            List<CustomApkTaskLogResult> tempList = query.getResultList();
            CustomApkTaskLogResult result = null;
            if (!ListUtils.allNull(tempList)) {
                // As in findByKeys, only the first mapped result is kept when ListUtils.allNull is
                // false.
                result = tempList.get(0);
            }
            if (force) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            return result;
        } catch (Exception e) {
            if (force) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            Log.exception(e,
                FillFlowLayout.unscramble(""));
        }
        // Reached only after an exception has been logged, so callers cannot tell a failed query
        // from a missing log result.
        return null;
    }
}
