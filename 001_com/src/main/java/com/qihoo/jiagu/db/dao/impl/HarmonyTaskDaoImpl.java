/*
 * Reads and writes TaskHarmony records through native JPA queries whose SQL text and parameter
 * names come from KeystoreManager.decodeString and AppConfig.decodeText. Each method except
 * listByKey takes an optional EntityManager. When it is null, the method opens its own through
 * JpaSessionManager and closes it itself: beginManager for writes, and createManager with
 * closeWithoutCommit for reads. A manager the caller passes in stays open. insert, save and update
 * commit the active transaction and then call beginTransactionIfNeeded on a caller's manager.
 * Failures are logged and returned as 0 or null instead of being thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.b.b.x.KeystoreManager;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyTaskLogResult;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.dao.TaskHarmonyDao;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class HarmonyTaskDaoImpl implements TaskHarmonyDao {

    /**
     * Result class for listByKey and findByKeys, so that native rows are mapped to TaskHarmony
     * entities.
     */
    private static final Class<TaskHarmony> TASK_CLASS = TaskHarmony.class;

    /**
     * Argument passed to every decode helper and String.format call, and used as the name of each
     * method's last bound parameter.
     */
    private static final String EMPTY = "";

    @Override
    public int insert(TaskHarmony entity,
            EntityManager em_) {
        // True when the caller passed no manager; the method then owns the one it opens and must
        // close it on both the success and the failure path.
        boolean ownManager = em_ == null;
        if (ownManager) {
            em_ = JpaSessionManager.getInstance().beginManager();
        }
        // Unlike the other statements, this one is formatted with TaskHarmony.getPropertyName()
        // rather than with EMPTY.
        String query0 = String.format(
                KeystoreManager.decodeString(EMPTY),
                TaskHarmony.getPropertyName());
        try {
            // Binds thirteen values, from taskId through qid; taskStatus is boxed with
            // Integer.valueOf. executeUpdate returns the number of affected rows, which becomes
            // the return value.
            int affectedRows = em_.createNativeQuery(query0)
                    .setParameter(AppConfig.decodeText((Object) EMPTY), entity.getTaskId())
                    .setParameter(KeystoreManager.decodeString(EMPTY), entity.getUserName())
                    .setParameter(AppConfig.decodeText((Object) EMPTY), entity.getFileName())
                    .setParameter(KeystoreManager.decodeString(EMPTY), entity.getFilePath())
                    .setParameter(AppConfig.decodeText((Object) EMPTY), entity.getFileMd5())
                    .setParameter(KeystoreManager.decodeString(EMPTY), entity.getVersion())
                    .setParameter(AppConfig.decodeText((Object) EMPTY), entity.getFileSize())
                    .setParameter(KeystoreManager.decodeString(EMPTY), entity.getPackageName())
                    .setParameter(AppConfig.decodeText((Object) EMPTY), entity.getSubmitDate())
                    .setParameter(KeystoreManager.decodeString(EMPTY), entity.getSignMd5())
                    .setParameter(AppConfig.decodeText((Object) EMPTY), entity.getHarmonyInfoKey())
                    .setParameter(KeystoreManager.decodeString(EMPTY), Integer.valueOf(entity.getTaskStatus()))
                    .setParameter(EMPTY, entity.getQid())
                    .executeUpdate();

            // Commits on em_ whoever owns it; afterwards an owned manager goes to commitAndClose,
            // while a caller's manager gets beginTransactionIfNeeded so the caller can keep using
            // it.
            em_.getTransaction().commit();
            if (ownManager) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em_);
            }
            return affectedRows;
        } catch (Exception e) {
            if (ownManager) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em_);
            }
            // Failures DbUtil recognizes are only logged as a warning and reported as one row
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, AppConfig.decodeText((Object) EMPTY));
            // 3 ^ 3 evaluates to 0, so every other failure reports zero affected rows.
            return 3 ^ 3;
        }
    }

    @Override
    public CustomHarmonyTaskLogResult queryLogResult(String taskId, String qid, EntityManager em_) {
        // Read path: an owned manager comes from createManager and is released with
        // closeWithoutCommit, since nothing is written.
        boolean backoff_ = em_ == null;
        if (backoff_) {
            em_ = JpaSessionManager.getInstance().createManager();
        }
        try {
            // Rows are mapped to CustomHarmonyTaskLogResult; taskId and qid are the two bound
            // values, in that order.
            Query q = em_.createNativeQuery(String.format(AppConfig.decodeText((Object) EMPTY), EMPTY), CustomHarmonyTaskLogResult.class);
            q.setParameter(KeystoreManager.decodeString(EMPTY), taskId);
            q.setParameter(EMPTY, qid);
            List res_ = q.getResultList();
            // ListUtils.allNull decides emptiness, and that check runs before an owned manager is
            // closed.
            boolean empty = ListUtils.allNull(res_);
            if (backoff_) {
                JpaSessionManager.getInstance().closeWithoutCommit(em_);
            }
            if (!empty) {
                // 3 >> 2 is 0, so only the first row is returned and any further rows are ignored.
                return (CustomHarmonyTaskLogResult) res_.get(3 >> 2);
            }
        } catch (Exception ex) {
            if (backoff_) {
                JpaSessionManager.getInstance().closeWithoutCommit(em_);
            }
            Log.exception(ex, AppConfig.decodeText((Object) EMPTY));
        }
        // Reached both when no row matched and after a logged exception, so a null result does not
        // tell the caller which one happened.
        return null;
    }

    @Override
    public void removeByIds(List<String> tobeDeleted, EntityManager em_) {
        // An owned manager is committed and closed here; a caller's manager gets no commit, so the
        // caller has to commit the deletion.
        boolean needCommit = em_ == null;
        if (needCommit) {
            em_ = JpaSessionManager.getInstance().beginManager();
        }
        try {
            Query q = em_.createNativeQuery(String.format(AppConfig.decodeText((Object) EMPTY), EMPTY));
            // Binds AppState.getLastPackage() first, then the whole id list as a single parameter
            // value.
            q.setParameter(EMPTY, AppState.getLastPackage());
            q.setParameter(KeystoreManager.decodeString(EMPTY), tobeDeleted);
            // The affected-row count is discarded; the method returns nothing either way.
            q.executeUpdate();
            if (needCommit) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            }
        } catch (Exception ex) {
            if (needCommit) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            }
            Log.exception(ex, AppConfig.decodeText((Object) EMPTY));
        }
    }

    @Override
    public void purge(TaskHarmony taskHarmonyEntity, EntityManager em_) {
        boolean commit1 = em_ == null;
        if (commit1) {
            em_ = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // Binds the entity's taskId and qid; a null entity throws inside the try and is only
            // logged.
            Query query0 = em_.createNativeQuery(String.format(KeystoreManager.decodeString(EMPTY), EMPTY))
                    .setParameter(AppConfig.decodeText((Object) EMPTY), taskHarmonyEntity.getTaskId())
                    .setParameter(EMPTY, taskHarmonyEntity.getQid());
            // With a caller's manager nothing is committed here, just as in removeByIds.
            query0.executeUpdate();
            if (commit1) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            }
        } catch (Exception ex) {
            if (commit1) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            }
            Log.exception(ex, KeystoreManager.decodeString(EMPTY));
        }
    }

    @Override
    public int save(TaskHarmony taskEntity, EntityManager em_) {
        boolean requireCommit = em_ == null;
        if (requireCommit) {
            em_ = JpaSessionManager.getInstance().beginManager();
        }
        try {
            // The bound values are taskStatus (boxed), taskId and qid, in that order.
            String q0 = String.format(KeystoreManager.decodeString(EMPTY), EMPTY);
            int affectedRows = em_.createNativeQuery(q0)
                    .setParameter(AppConfig.decodeText((Object) EMPTY), Integer.valueOf(taskEntity.getTaskStatus()))
                    .setParameter(KeystoreManager.decodeString(EMPTY), taskEntity.getTaskId())
                    .setParameter(EMPTY, taskEntity.getQid())
                    .executeUpdate();
            // Same commit-then-release order as insert, so a caller's manager is given back with
            // beginTransactionIfNeeded.
            em_.getTransaction().commit();
            if (requireCommit) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em_);
            }
            return affectedRows;
        } catch (Exception ex) {
            if (requireCommit) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em_);
            }
            Log.exception(ex, AppConfig.decodeText((Object) EMPTY));
        }
        // 3 & 4 is 0 (binary 011 & 100); this is reached only after an exception, so a failure
        // reads as zero affected rows.
        return 3 & 4;
    }

    @Override
    public List<TaskHarmony> listByKey(String key) {
        try {
            // Takes no manager argument: it always creates its own and closes it without
            // committing.
            EntityManager em_ = JpaSessionManager.getInstance().createManager();
            String q0 = String.format(
                    KeystoreManager.decodeString(EMPTY),
                    EMPTY);
            Query query0 = em_.createNativeQuery(q0, TASK_CLASS)
                    .setParameter(EMPTY, key);
            // The raw list is returned unchecked as List<TaskHarmony>; when ListUtils.allNull
            // reports it empty, the method returns null instead.
            List resList = query0.getResultList();
            boolean empty = ListUtils.allNull(resList);
            JpaSessionManager.getInstance().closeWithoutCommit(em_);
            if (!empty) {
                return resList;
            }
        } catch (Exception ex) {
            Log.exception(ex, AppConfig.decodeText((Object) EMPTY));
        }
        // Null means either no rows or a logged exception.
        return null;
    }

    @Override
    public int update(TaskHarmony harmonyEntity, EntityManager em_) {
        boolean doCommit_ = em_ == null;
        if (doCommit_) {
            em_ = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String q0 = String.format(
                    KeystoreManager.decodeString(EMPTY),
                    EMPTY);
            // The bound values are harmonyInfoKey, taskId and qid; the row count is returned only
            // after the commit succeeds.
            int affectedRows = em_.createNativeQuery(q0)
                    .setParameter(AppConfig.decodeText((Object) EMPTY), harmonyEntity.getHarmonyInfoKey())
                    .setParameter(KeystoreManager.decodeString(EMPTY), harmonyEntity.getTaskId())
                    .setParameter(EMPTY, harmonyEntity.getQid())
                    .executeUpdate();
            em_.getTransaction().commit();
            if (doCommit_) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em_);
            }
            return affectedRows;
        } catch (Exception ex) {
            if (doCommit_) {
                JpaSessionManager.getInstance().commitAndClose(em_);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em_);
            }
            Log.exception(ex, AppConfig.decodeText((Object) EMPTY));
        }
        // 3 >> 2 is 0, the result reported after any failure.
        return 3 >> 2;
    }

    @Override
    public TaskHarmony findByKeys(String taskId, String qid, EntityManager em_) {
        // Despite its name, this is true when no manager was passed, meaning the method owns the
        // one it creates and must close it.
        boolean isExternalEm = em_ == null;
        if (isExternalEm) {
            em_ = JpaSessionManager.getInstance().createManager();
        }
        try {
            String q0_ = String.format(
                    KeystoreManager.decodeString(EMPTY),
                    EMPTY);
            Query query0 = em_.createNativeQuery(q0_, TASK_CLASS)
                    .setParameter(AppConfig.decodeText((Object) EMPTY), taskId)
                    .setParameter(EMPTY, qid);
            // Rows are mapped to TaskHarmony through TASK_CLASS, with taskId and qid as the two
            // bound values.
            List qres = query0.getResultList();
            boolean discard = ListUtils.allNull(qres);
            if (isExternalEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em_);
            }
            if (!discard) {
                // 3 >> 2 is 0, so only the first matching entity is returned.
                return (TaskHarmony) qres.get(3 >> 2);
            }
        } catch (Exception ex) {
            if (isExternalEm) {
                JpaSessionManager.getInstance().closeWithoutCommit(em_);
            }
            Log.exception(ex, KeystoreManager.decodeString(EMPTY));
        }
        // Covers both no match and a logged exception.
        return null;
    }

}
