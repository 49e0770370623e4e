/*
 * Runs native SQL reads and writes for TaskHarmonyNext rows, plus one lookup that maps rows to
 * CustomHarmonyNextTaskLogResult. Every method except listByKey takes an optional EntityManager.
 * When it is null, the method gets one from the JpaSessionManager singleton and releases it
 * itself: writers use beginManager and commitAndClose, readers use createManager and
 * closeWithoutCommit. update, save and insert commit even a caller-supplied manager, then call
 * beginTransactionIfNeeded so the caller can keep going. removeByIds and delete leave the caller's
 * work uncommitted. Exceptions are logged and turned into 0 or null return values, never rethrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyNextTaskLogResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.TaskHarmonyNextDao;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.http2.RequestExecutor;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * Native-query access to TaskHarmonyNext records. Each method opens its own
 * EntityManager when the caller passes none and closes it again afterwards.
 **/
public class TaskHarmonyNextDaoImpl implements TaskHarmonyNextDao{
    /**
     * Passed as the String.format argument for most query templates and used as the name of the
     * last parameter each query binds, so the templates must expect that name.
     */
    static private final String emptyText="";
    /**
     * Result class for the native queries in findByKeys and listByKey, so rows come back as
     * TaskHarmonyNext entities rather than Object arrays.
     */
    static private final Class<TaskHarmonyNext> taskClass=TaskHarmonyNext.class;
    /**
     * Binds the task's status, task id and qid to a native update and returns the executeUpdate
     * row count, or 0 if anything throws.
     */
    @Override
    public int update(TaskHarmonyNext task, EntityManager em) {
        int updateNum=0;
        boolean newEm=false;
        // A null manager means this method owns its lifecycle; newEm records that, so cleanup
        // closes only managers opened here.
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().beginManager();
        }
        try{
            updateNum=em.createNativeQuery(String.format(LogTiny.decode(""),emptyText))
                    .setParameter(RequestExecutor.unscramble(""),task.getTaskStatus())
                    .setParameter(LogTiny.decode(""),task.getTaskId())
                    .setParameter(emptyText,task.getQid())
                    .executeUpdate();
            // Commits whoever owns the manager, and this needs an active transaction. For a
            // caller's manager this ends the caller's transaction, which is why
            // beginTransactionIfNeeded follows on that branch.
            em.getTransaction().commit();
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            else
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
        } catch (Exception e) {
            // Cleanup mirrors the success path so the manager is released, or the caller's
            // transaction restarted, after failure too; returning 0 makes a failure look like zero
            // rows matched.
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            else
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            Log.exception(e, RequestExecutor.unscramble(""));
            return 0;
        };
        return updateNum;
    }

    /**
     * Binds AppState.getLastPackage() and the whole ids list as single parameters to one native
     * update. With a caller's manager nothing is committed here, so the caller must commit.
     */
    @Override
    public void removeByIds(List<String> ids, EntityManager em) {
        boolean newEm=false;
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().beginManager();
        }
        try{
            em.createNativeQuery(String.format(RequestExecutor.unscramble(""),emptyText))
                    .setParameter(emptyText, AppState.getLastPackage())
                    .setParameter(LogTiny.decode(""),ids)
                            .executeUpdate();
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
        } catch (Exception e) {
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            Log.exception(e, RequestExecutor.unscramble(""));
        };

    }

    /**
     * Reads without a transaction through createManager and returns the first mapped entity, or
     * null when ListUtils.allNull flags the result list or the query throws.
     */
    @Override
    public TaskHarmonyNext findByKeys(String taskId, String qid, EntityManager em) {
        List<TaskHarmonyNext> awList;
        boolean newEm=false;
        // Stays 0, so get(len) always picks the first row; any further matches are ignored.
        int len=0;
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().createManager();
        }
        try{
            awList = em.createNativeQuery(String.format(LogTiny.decode(""),emptyText), taskClass)
                    .setParameter(RequestExecutor.unscramble(""), taskId)
                    .setParameter(emptyText, qid)
                    .getResultList();
            boolean nullOrEmpty= ListUtils.allNull (awList);
            // Closing the manager before returning detaches the entity, so later changes to it are
            // not written back without merging.
            if(newEm)
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            if(nullOrEmpty)
                return null;
            return awList.get(len);
        } catch (Exception e) {
            if(newEm)
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            Log.exception(e, LogTiny.decode(""));
            return null;
        }
    }

    /**
     * Takes no manager and always opens and closes its own. It returns null instead of an empty
     * list, so callers must null-check.
     */
    @Override
    public List<TaskHarmonyNext> listByKey(String qid) {
        List<TaskHarmonyNext> result;
        try{
            EntityManager em = JpaSessionManager.getInstance().createManager();
            result = em.createNativeQuery(String.format(LogTiny.decode(""),emptyText), taskClass)
                    .setParameter(emptyText, qid)
                    .getResultList();

            boolean nullOrEmpty= ListUtils.allNull (result);
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            if(nullOrEmpty)
                return null;

        } catch (Exception e) {
            Log.exception(e, RequestExecutor.unscramble(""));
            return null;
        }
        return result;
    }

    /**
     * Binds the task's id and qid to a native update. Only a manager opened here is committed; a
     * caller's manager keeps the change pending.
     */
    @Override
    public void delete(TaskHarmonyNext task, EntityManager em) {
        boolean newEm=false;
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().beginManager();
        }
        try{
            em.createNativeQuery(String.format(LogTiny.decode(""),emptyText))
                    .setParameter(RequestExecutor.unscramble(""),task.getTaskId())
                    .setParameter(emptyText,task.getQid())
                    .executeUpdate();
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
        } catch (Exception e) {
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            Log.exception(e, LogTiny.decode(""));
        };
    }

    /**
     * Binds thirteen task fields to one native statement and returns its row count. It returns 1
     * for failures DbUtil recognises and 0 for other failures.
     */
    @Override
    public int save(TaskHarmonyNext task, EntityManager em) {
        boolean newEm=false;
        String savePre;
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().beginManager();
        }
        savePre= LogTiny.decode("");
                // Unlike the other queries, this template is formatted with
                // TaskHarmonyNext.defaultValue() instead of emptyText.
                savePre=String.format(savePre,TaskHarmonyNext.defaultValue());
        int updateNum=0;
        try {
            updateNum=em.createNativeQuery(savePre)
                    .setParameter(RequestExecutor.unscramble(""),task.getTaskId())
                    .setParameter(LogTiny.decode(""),task.getUserName())
                    .setParameter(RequestExecutor.unscramble(""),task.getFileName())
                    .setParameter(LogTiny.decode(""),task.getFilePath())
                    .setParameter(RequestExecutor.unscramble(""),task.getFileMd5())
                    .setParameter(LogTiny.decode(""),task.getVersion())
                    .setParameter(RequestExecutor.unscramble(""),task.getFileSize())
                    .setParameter(LogTiny.decode(""),task.getPackageName())
                    .setParameter(RequestExecutor.unscramble(""),task.getSubmitDate())
                    .setParameter(LogTiny.decode(""),task.getSignMd5())
                    .setParameter(RequestExecutor.unscramble(""),task.getHarmonyNextInfoKey())
                    .setParameter(LogTiny.decode(""),task.getStatus())
                    .setParameter(emptyText,task.getQid())
                    .executeUpdate();
            // Same commit pattern as update: a caller-supplied manager gets its transaction
            // committed here and reopened below.
            em.getTransaction().commit();
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            else
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
        } catch (Exception e) {
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            else
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            // A failure whose cause DbUtil.hasSpecialCause accepts is logged only as a warning
            // summary and reported as 1, the same value a one-row write gives, so a caller testing
            // for a result above 0 treats the task as saved.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            } else
                Log.exception(e, RequestExecutor.unscramble(""));
            return 0;
        }
        return updateNum;
    }

    /**
     * Binds harmonyNextInfoKey, task id and qid to a native statement and returns its row count,
     * or 0 on failure, using the same manager handling as update.
     */
    @Override
    public int insert(TaskHarmonyNext task, EntityManager em) {
        boolean newEm=false;
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().beginManager();
        }
        int result=0;
        try {
            result=em.createNativeQuery(String.format(LogTiny.decode(""),emptyText))
                    .setParameter(RequestExecutor.unscramble(""),task.getHarmonyNextInfoKey())
                    .setParameter(LogTiny.decode(""),task.getTaskId())
                    .setParameter(emptyText,task.getQid())
                    .executeUpdate();
            // Commits even a caller's manager, so everything the caller did earlier in that
            // transaction is committed along with this statement.
            em.getTransaction().commit();
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            else
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
        } catch (Exception e) {
            if(newEm)
                JpaSessionManager.getInstance().commitAndClose(em);
            else
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            Log.exception(e, RequestExecutor.unscramble(""));
            return 0;
        }
        return result;
    }

    /**
     * Looks up one CustomHarmonyNextTaskLogResult by task id and apk; it returns the first row, or
     * null when ListUtils.allNull flags the list or the query throws.
     */
    @Override
    public CustomHarmonyNextTaskLogResult queryLogResult(String taskid, String apk, EntityManager em) {
        List<CustomHarmonyNextTaskLogResult> awList;
        boolean newEm=false;
        int len=0;
        if(em==null) {
            newEm=true;
            em=JpaSessionManager.getInstance().createManager();
        }
        try{
            // A result class is passed here, so the query's columns must map onto
            // CustomHarmonyNextTaskLogResult.
            Query query=em.createNativeQuery(String.format(RequestExecutor.unscramble(""),emptyText)
                    ,CustomHarmonyNextTaskLogResult.class);
            query.setParameter(LogTiny.decode(""),taskid);
            query.setParameter(emptyText,apk);
            awList = query.getResultList();
            boolean nullOrEmpty= ListUtils.allNull (awList);
            // The manager is released before returning; a caller-supplied one is left open and
            // untouched.
            if(newEm)
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            if(nullOrEmpty)
                return null;
            return awList.get(len);
        } catch (Exception e) {
            if(newEm)
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            Log.exception(e, RequestExecutor.unscramble(""));
            return null;
        }
    }
}
