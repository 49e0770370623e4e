/*
 * Stores and reads task-plugin records through native SQL run on a JPA EntityManager. Most methods
 * take an optional EntityManager: when it is null they open their own (beginManager for writes,
 * createManager for reads) and close it themselves on both success and failure, and otherwise they
 * work inside the caller's manager and leave it open. Statement text and parameter names come at
 * run time from AbstractProgressQuery.getSqlText and VipInfo.xorDecode, are filled in by
 * String.format, and then have entity fields bound by name. Failures are logged and turned into 0
 * or null results rather than thrown, so callers must check what comes back. listByKey alone
 * always opens its own manager.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.bean.customTaskLog.CustomApkPluginTaskLogResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.progress.AbstractProgressQuery;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.AppState;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * (TaskApkPlugin)Dao接口实现
 */
@SuppressWarnings({"unused", "unchecked", "Duplicates"})
public class TaskApkPluginDao implements com.qihoo.jiagu.db.dao.TaskApkPluginDao {

    // Result class passed to createNativeQuery so that rows from listByKey and findByKeys come
    // back mapped as TaskApkPlugin entities.
    private static final Class<TaskApkPlugin> TASK_CLASS = TaskApkPlugin.class;
    // Used as the lookup argument for both text sources, as the String.format argument, and as one
    // parameter name in every query.
    private static final String EMPTY_STRING = "";

    // Writes the entity's task status onto the row matched by task id and qid. Returns the row
    // count from executeUpdate, or 0 after any exception.
    @Override
    public int merge(TaskApkPlugin t, EntityManager useManager) {
        // A null manager means this call owns the whole unit of work, so it opens a manager with
        // beginManager and must close it on every path.
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().beginManager();
        }
        EntityManager entityManager = useManager;
        try {
            // The statement text is built at run time and then filled by String.format. Parameters
            // below are bound by name, so each name must match a placeholder in that text or
            // executeUpdate fails into the catch.
            String updateSql = String.format(AbstractProgressQuery.getSqlText(EMPTY_STRING), EMPTY_STRING);
            int ups = entityManager.createNativeQuery(updateSql)
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getTaskStatus())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getTaskId())
                    .setParameter(EMPTY_STRING, t.getQid())
                    .executeUpdate();
            // Commits the active transaction on whichever manager is in use, so the update is
            // durable before the method returns.
            entityManager.getTransaction().commit();
            // An owned manager is finished with commitAndClose. A caller's manager stays open and
            // is passed to beginTransactionIfNeeded, so the caller can keep issuing work on it
            // after the commit above.
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            return ups;
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            Log.exception(e, VipInfo.xorDecode(EMPTY_STRING));
            return 0;
        }
    }

    // Same flow as merge, but writes the plugin info key instead of the task status onto the row
    // matched by task id and qid.
    @Override
    public int update(TaskApkPlugin t, EntityManager useManager) {
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().beginManager();
        }
        EntityManager entityManager = useManager;
        try {
            String updateSql = String.format(AbstractProgressQuery.getSqlText(EMPTY_STRING), EMPTY_STRING);
            int ups = entityManager.createNativeQuery(updateSql)
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getApkPluginInfoKey())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getTaskId())
                    .setParameter(EMPTY_STRING, t.getQid())
                    .executeUpdate();
            entityManager.getTransaction().commit();
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            return ups;
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            Log.exception(e, VipInfo.xorDecode(EMPTY_STRING));
            return 0;
        }
    }

    // Inserts one row built from fourteen named parameters, thirteen entity fields plus qid.
    // Returns the count from executeUpdate, 1 for a recognised special failure, or 0 for any other
    // failure.
    @Override
    public int insert(TaskApkPlugin t, EntityManager useManager) {
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().beginManager();
        }
        EntityManager entityManager = useManager;
        // The template is formatted with TaskApkPlugin.getPropertyName() before the try block, so
        // an exception here reaches the caller instead of the handler below.
        String insertSql = String.format(VipInfo.xorDecode(EMPTY_STRING), TaskApkPlugin.getPropertyName());
        try {
            int ins = entityManager.createNativeQuery(insertSql)
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getTaskId())
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getUserName())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getFileName())
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getPluginName())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getFilePath())
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getFileMd5())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getVersion())
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getFileSize())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getPackageName())
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getSubmitDate())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getSignMd5())
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getApkPluginInfoKey())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), t.getTaskStatus())
                    .setParameter(EMPTY_STRING, t.getQid())
                    .executeUpdate();
            entityManager.getTransaction().commit();
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            return ins;
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(entityManager);
            }
            // When DbUtil.hasSpecialCause recognises the exception, the insert counts as done:
            // only a summary is logged as a warning, and 1 is returned, the same value as a
            // successful one-row insert. Any other failure is logged in full and returns 0.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            } else {
                Log.exception(e, VipInfo.xorDecode(EMPTY_STRING));
                return 0;
            }
        }
    }

    // Returns every row for one task id. It always uses its own manager from createManager and
    // closes it without commit, since it only reads.
    @Override
    public List<TaskApkPlugin> listByKey(String taskId) {
        try {
            EntityManager entityManager =
                    JpaSessionManager.getInstance().createManager();
            String queryHql = String.format(VipInfo.xorDecode(EMPTY_STRING), EMPTY_STRING);
            List<TaskApkPlugin> queryResult =
                    entityManager.createNativeQuery(queryHql, TASK_CLASS)
                            .setParameter(EMPTY_STRING, taskId)
                            .getResultList();
            // The check runs before the manager is closed. When ListUtils.allNull reports true the
            // method returns null instead of the list, so callers get either null or the query's
            // list.
            boolean nullData = ListUtils.allNull(queryResult);
            JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            return nullData ? null : queryResult;
        } catch (Exception e) {
            Log.exception(e, AbstractProgressQuery.getSqlText(EMPTY_STRING));
            return null;
        }
    }

    // Looks up the row for a task id and qid. With a caller's manager it only reads and leaves
    // that manager open and uncommitted.
    @Override
    public TaskApkPlugin findByKeys(String taskId, String q_id, EntityManager useManager) {
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().createManager();
        }
        EntityManager entityManager = useManager;
        try {
            String query = String.format(VipInfo.xorDecode(EMPTY_STRING), EMPTY_STRING);
            List<TaskApkPlugin> list = entityManager.createNativeQuery(query, TASK_CLASS)
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), taskId)
                    .setParameter(EMPTY_STRING, q_id)
                    .getResultList();
            boolean nullData = ListUtils.allNull(list);
            if (exclusiveMode) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            // Only the first row is returned, and any further matches are ignored. For example,
            // two rows sharing the same task id and qid yield just the first one the query
            // returned.
            return nullData ? null : list.get(0);
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            Log.exception(e, VipInfo.xorDecode(EMPTY_STRING));
            return null;
        }
    }

    // Deletes the row matched by task id and qid. Failures are logged only, so a void return gives
    // the caller no sign of success.
    @Override
    public void remove(TaskApkPlugin t, EntityManager useManager) {
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().beginManager();
        }
        EntityManager entityManager = useManager;
        try {
            String delete = String.format(AbstractProgressQuery.getSqlText(EMPTY_STRING), EMPTY_STRING);
            entityManager.createNativeQuery(delete)
                    .setParameter(VipInfo.xorDecode(EMPTY_STRING), t.getTaskId())
                    .setParameter(EMPTY_STRING, t.getQid())
                    .executeUpdate();
            // There is no explicit commit here. With an owned manager, commitAndClose finishes the
            // delete. With a caller's manager, the delete stays in the caller's transaction until
            // the caller commits it.
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            Log.exception(e, AbstractProgressQuery.getSqlText(EMPTY_STRING));
        }
    }

    // Deletes rows for a list of task ids, further scoped by the value AppState.getLastPackage()
    // returns at call time. The commit and close rules are the same as in remove.
    @Override
    public void removeByIds(List<String> taskIds, EntityManager useManager) {
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().beginManager();
        }
        EntityManager entityManager = useManager;
        try {
            String delete = String.format(VipInfo.xorDecode(EMPTY_STRING), EMPTY_STRING);
            entityManager.createNativeQuery(delete)
                    .setParameter(EMPTY_STRING, AppState.getLastPackage())
                    .setParameter(AbstractProgressQuery.getSqlText(EMPTY_STRING), taskIds)
                    .executeUpdate();
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            Log.exception(e, VipInfo.xorDecode(EMPTY_STRING));
        }
    }

    // Reads a log summary for a task id and qid. The result-class form of createNativeQuery maps
    // the row into CustomApkPluginTaskLogResult.
    @Override
    public CustomApkPluginTaskLogResult queryLogResult(String taskId, String q_id, EntityManager useManager) {
        boolean exclusiveMode = (useManager == null);
        if (exclusiveMode) {
            useManager = JpaSessionManager.getInstance().createManager();
        }
        EntityManager entityManager = useManager;
        try {
            String query = String.format(AbstractProgressQuery.getSqlText(EMPTY_STRING), EMPTY_STRING);
            Query nativeQuery = entityManager
                    .createNativeQuery(query, CustomApkPluginTaskLogResult.class);
            nativeQuery.setParameter(VipInfo.xorDecode(EMPTY_STRING), taskId);
            nativeQuery.setParameter(EMPTY_STRING, q_id);
            List<CustomApkPluginTaskLogResult> list = nativeQuery.getResultList();
            // As in findByKeys, an allNull result gives null and otherwise only the first row is
            // returned. An owned manager is closed without commit because nothing was written.
            boolean nullData = ListUtils.allNull(list);
            if (exclusiveMode) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            return nullData ? null : list.get(0);
        } catch (Exception e) {
            if (exclusiveMode) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            Log.exception(e, AbstractProgressQuery.getSqlText(EMPTY_STRING));
            return null;
        }
    }
}
