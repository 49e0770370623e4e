/*
 * Runs native SQL against TaskAab rows keyed by task id and qid, and binds entity fields as named
 * parameters. A method given an EntityManager uses the caller's manager. Otherwise it opens its
 * own and closes it before returning: write paths use beginManager and commitAndClose, and read
 * paths use createManager and closeWithoutCommit. Every failure is caught and logged, so callers
 * get 0, null or nothing rather than an exception. insert, update and purge commit the active
 * transaction themselves, while remove and removeByIds leave committing to a caller-supplied
 * manager's owner.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomAabTaskLogResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.TaskAabDao;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.codec.StringUnscrambler;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * TaskAab 表的 Jpa 操作实现
 * <p>
 * 未传入 EntityManager 时由本类自行创建, 并在方法结束时关闭.
 */
public class TaskAabDaoImpl implements TaskAabDao {

    /**
     * Result class passed to native queries so that rows come back mapped as TaskAab entities.
     */
    private static final Class<TaskAab> ENTITY_TYPE = TaskAab.class;
    private static final String PLACEHOLDER = "";

    @Override
    public void remove(TaskAab taskAab, EntityManager em) {
        // True when this method owns the manager and must close it; a manager supplied by the
        // caller is never closed here.
        boolean inner = em == null;

        EntityManager manager = (em != null) ? em : JpaSessionManager.getInstance().beginManager();
        try {
            // With a caller's manager the statement runs inside the caller's transaction and is
            // not committed here.
            manager.createNativeQuery(String.format(StringUnscrambler.unscramble(""), ""))
                    .setParameter(TaskApkPlugin.decode(""), taskAab.getTaskId())
                    .setParameter("", taskAab.getQid())
                    .executeUpdate();
            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, StringUnscrambler.unscramble(""));
        }
    }

    @Override
    public int purge(TaskAab task, EntityManager em) {

        boolean inner = em == null;

        EntityManager manager = (em != null) ? em : JpaSessionManager.getInstance().beginManager();

        try {
            // Binds status, task id and qid; the value returned is the row count reported by
            // executeUpdate.
            int executeUpdate = manager.createNativeQuery(String.format(StringUnscrambler.unscramble(""), ""))
                    .setParameter(TaskApkPlugin.decode(""), task.getTaskStatus())
                    .setParameter(StringUnscrambler.unscramble(""), task.getTaskId())
                    .setParameter("", task.getQid())
                    .executeUpdate();
            // Commits the active transaction on whichever manager is in use, a caller's included,
            // so any earlier uncommitted work on that manager is committed along with this
            // statement.
            manager.getTransaction().commit();

            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                // The caller keeps its manager, so after the commit above it goes through
                // beginTransactionIfNeeded before control returns.
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return executeUpdate;
        } catch (Exception e) {
            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, TaskApkPlugin.decode(""));
        }
        // Reached only after an exception; a successful statement that matches no rows also yields
        // 0, so callers cannot tell the two apart.
        return 0;
    }

    @Override
    public int update(TaskAab task, EntityManager em) {

        boolean inner = em == null;

        EntityManager manager = (em != null) ? em : JpaSessionManager.getInstance().beginManager();

        try {
            // Same flow as purge, but binds the aab info key in place of the status.
            int executeUpdate = manager.createNativeQuery(String.format(StringUnscrambler.unscramble(""), ""))
                    .setParameter(TaskApkPlugin.decode(""), task.getAabInfoKey())
                    .setParameter(StringUnscrambler.unscramble(""), task.getTaskId())
                    .setParameter("", task.getQid())
                    .executeUpdate();
            manager.getTransaction().commit();
            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return executeUpdate;
        } catch (Exception e) {
            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            Log.exception(e, TaskApkPlugin.decode(""));
        }
        return 0;
    }

    @Override
    public int insert(TaskAab taskAab, EntityManager em) {

        boolean createdNewIfGivenNull = em == null;

        EntityManager manager = (em != null) ? em : JpaSessionManager.getInstance().beginManager();

        // Unlike the other statements, the format argument here is TaskAab.getDefaultTag() rather
        // than a fixed value.
        String sql = String.format(StringUnscrambler.unscramble(""), TaskAab.getDefaultTag());
        try {
            // Binds thirteen values taken from taskAab, from task id through status and ending
            // with qid; the result is the row count from executeUpdate.
            int executeUpdate = manager.createNativeQuery(sql).setParameter(TaskApkPlugin.decode(""), taskAab.getTaskId()).setParameter(StringUnscrambler.unscramble(""), taskAab.getUserName()).setParameter(TaskApkPlugin.decode(""), taskAab.getFileName()).setParameter(StringUnscrambler.unscramble(""), taskAab.getFilePath()).setParameter(TaskApkPlugin.decode(""), taskAab.getFileMd5()).setParameter(StringUnscrambler.unscramble(""), taskAab.getVersion()).setParameter(TaskApkPlugin.decode(""), taskAab.getFileSize()).setParameter(StringUnscrambler.unscramble(""), taskAab.getPackageName()).setParameter(TaskApkPlugin.decode(""), taskAab.getSubmitDate()).setParameter(StringUnscrambler.unscramble(""), taskAab.getSignMd5()).setParameter(TaskApkPlugin.decode(""), taskAab.getAabInfoKey()).setParameter(StringUnscrambler.unscramble(""), taskAab.getTaskStatus()).setParameter("", taskAab.getQid()).executeUpdate();

            manager.getTransaction().commit();
            if (createdNewIfGivenNull) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            return executeUpdate;
        } catch (Exception e) {
            if (createdNewIfGivenNull) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(manager);
            }
            // When DbUtil.hasSpecialCause accepts the exception, only a summary is logged as a
            // warning and 1 is returned, so the caller counts the insert as having written one
            // row.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, TaskApkPlugin.decode(""));
        }
        return 0;
    }

    @Override
    public TaskAab findByKeys(String taskId, String qid, EntityManager em) {

        boolean createdNewIfGivenNull = em == null;
        // Reads open their own manager with createManager and release it with closeWithoutCommit,
        // so this path never commits a transaction.
        EntityManager manager = (em != null) ? em : JpaSessionManager.getInstance().createManager();
        try {
            Query query = manager.createNativeQuery(String.format(StringUnscrambler.unscramble(""), ""), ENTITY_TYPE).setParameter(TaskApkPlugin.decode(""), taskId).setParameter("", qid);
            List<TaskAab> taskList = query.getResultList();
            // The emptiness check is taken before the manager is closed; only element 0 is
            // returned, so when several rows match the rest are dropped.
            boolean empty = ListUtils.allNull(taskList);

            if (createdNewIfGivenNull) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!empty) {
                return taskList.get(0);
            }
            return null;
        } catch (Exception e) {
            if (createdNewIfGivenNull) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, StringUnscrambler.unscramble(""));
            return null;
        }
    }

    @Override
    public CustomAabTaskLogResult queryLogResult(String key, String qid, EntityManager em) {

        boolean createdNewIfGivenNull = em == null;
        EntityManager manager = (em != null) ? em : JpaSessionManager.getInstance().createManager();
        try {
            // Rows map to CustomAabTaskLogResult rather than the entity, looked up by key and qid;
            // the first-row and null rules match findByKeys.
            Query query = manager.createNativeQuery(String.format(TaskApkPlugin.decode(""), ""), CustomAabTaskLogResult.class);
            query.setParameter(StringUnscrambler.unscramble(""), key);
            query.setParameter("", qid);
            List<CustomAabTaskLogResult> taskList = query.getResultList();
            boolean empty = ListUtils.allNull(taskList);
            if (createdNewIfGivenNull) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            if (!empty) {
                return taskList.get(0);
            }
            return null;
        } catch (Exception e) {
            if (createdNewIfGivenNull) {
                JpaSessionManager.getInstance().closeWithoutCommit(manager);
            }
            Log.exception(e, TaskApkPlugin.decode(""));
            return null;
        }
    }


    @Override
    public List<TaskAab> listByKey(String key) {

        // Stays null when ListUtils.allNull reports the result empty or the query throws, so
        // callers receive null rather than an empty list.
        List<TaskAab> tasks = null;

        try {
            // There is no manager parameter here; each call opens its own manager and closes it
            // without committing.
            EntityManager manager = JpaSessionManager.getInstance().createManager();
            Query query = manager.createNativeQuery(String.format(StringUnscrambler.unscramble(""), ""), ENTITY_TYPE).setParameter("", key);
            List<TaskAab> tempTaskList = query.getResultList();
            boolean empty = ListUtils.allNull(tempTaskList);
            JpaSessionManager.getInstance().closeWithoutCommit(manager);
            if (!empty) {
                tasks = tempTaskList;
            }
        } catch (Exception e) {
            Log.exception(e, TaskApkPlugin.decode(""));
        }
        return tasks;
    }

    @Override
    public void removeByIds(List<String> taskIds, EntityManager em) {
        boolean inner = em == null;

        // Same ownership rule as the other methods, written with the condition the other way
        // round.
        EntityManager manager = (inner) ? JpaSessionManager.getInstance().beginManager() : em;
        try {
            manager.createNativeQuery(String.format(TaskApkPlugin.decode(""), ""))
                    .setParameter("", AppState.getLastPackage())
                    .setParameter(StringUnscrambler.unscramble(""), taskIds)
                    .executeUpdate();

            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
        } catch (Exception e) {
            if (inner) {
                JpaSessionManager.getInstance().commitAndClose(manager);
            }
            Log.exception(e, TaskApkPlugin.decode(""));
        }
    }
}
