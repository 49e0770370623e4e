/*
 * Runs native SQL through JPA to read, insert, update and delete TaskH5 rows and to read a
 * CustomH5TaskLogResult. Every method except listByKey takes an optional EntityManager. When it is
 * null, the method opens its own manager (beginManager for writes, createManager for reads) and
 * finishes it before returning. When one is passed in, the method leaves it open for the caller.
 * Query text and parameter names come from ObjectRequestResult.xorString or
 * SigningBlockVerifier.decodeString, and String.format fills them in. Failures are logged and
 * returned as null or 0 instead of being thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.ixlanix.core.verify.SigningBlockVerifier;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomH5TaskLogResult;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * The class has the same simple name as the interface it implements, so the interface must be
 * written with its full package name.
 */
public class TaskH5Dao implements com.qihoo.jiagu.db.dao.TaskH5Dao {
    /**
     * Passed as the result class to createNativeQuery so that each row comes back mapped to a
     * TaskH5 entity rather than an Object array.
     */
    private static final Class<TaskH5> taskClass =  TaskH5.class;
    private static final String EMPTY_STRING = "";

    @Override
    public List<TaskH5> listByKey(String key) {
        try {
            // Unlike the other methods, this one takes no manager parameter, so it always opens
            // and closes its own.
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String format = String.format(ObjectRequestResult.xorString(""), "");
            Query query = em.createNativeQuery(format, taskClass);
            query.setParameter("", key);

            List resultList = query.getResultList();
            // The manager is closed before the result is checked, because the query has no writes
            // to commit. If getResultList throws, this close is skipped.
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // Returns the list only when ListUtils.allNull reports false. Every other outcome
            // falls through to the final null, so callers must check for null rather than for an
            // empty list.
            if (!ListUtils.allNull(resultList)) {
                return resultList;
            }
        } catch (Exception e) {
            // The exception is logged and not rethrown, so a failed query and a query with no
            // usable rows both end in null.
            Log.exception(e, SigningBlockVerifier.decodeString(""));
        }
        return null;
    }

    @Override
    public void remove(TaskH5 taskH5, EntityManager em) {
        // Records whether this call owns the manager. Only an owned manager is committed and
        // closed here; a manager passed in by the caller is left open for its further work.
        boolean localManager = (em == null);
        if (localManager) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String format = String.format(SigningBlockVerifier.decodeString(""), "");
            Query query = em.createNativeQuery(format);
            // Deletes the row that matches both the task id and the qid. The affected-row count
            // from executeUpdate is discarded.
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getTaskId())
                    .setParameter("", taskH5.getQid())
                    .executeUpdate();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            // An owned manager goes through commitAndClose even when the delete fails, so it is
            // not left open. The exception is then logged and swallowed.
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, SigningBlockVerifier.decodeString(""));
        }
    }

    @Override
    public int insert(TaskH5 taskH5, EntityManager em) {
        boolean localManager = (em == null);
        if (localManager) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String format = String.format(SigningBlockVerifier.decodeString(""), "");
            Query query = em.createNativeQuery(format);
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getTaskStatus())
                    .setParameter(SigningBlockVerifier.decodeString(""), taskH5.getTaskId())
                    .setParameter("", taskH5.getQid());
            // Holds the number of affected rows, which becomes the return value.
            int i = query.executeUpdate();
            // Commits the manager's transaction directly, whether or not this call owns the
            // manager. A caller's pending work in that transaction is committed too.
            em.getTransaction().commit();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                // After that commit, a caller's manager is handed to beginTransactionIfNeeded so
                // the caller can keep working with it.
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return i;
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, ObjectRequestResult.xorString(""));
        }
        // 0 is returned only after an exception has been logged here.
        return 0;
    }

    @Override
    public CustomH5TaskLogResult queryLogResult(String tId, String qId, EntityManager entityManager) {
        boolean localManager = (entityManager == null);
        if (localManager) {
            // Reads use createManager, and the owned manager is closed below without a commit.
            entityManager = JpaSessionManager.getInstance().createManager();
        }
        try {
            String format = String.format(SigningBlockVerifier.decodeString(""), "");
            Query query = entityManager.createNativeQuery(format, CustomH5TaskLogResult.class);
            query.setParameter(ObjectRequestResult.xorString(""), tId);
            query.setParameter("", qId);
            List resultList = query.getResultList();
            if (localManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            if (!ListUtils.allNull(resultList)) {
                // Only the first row is returned. For example, if the tId and qId pair matches two
                // rows, the second one is ignored.
                return (CustomH5TaskLogResult) resultList.get(0);
            }
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(entityManager);
            }
            Log.exception(e, SigningBlockVerifier.decodeString(""));
        }
        return null;
    }

    @Override
    public void removeByIds(List<String> ids, EntityManager entityManager) {
        boolean localManager = (entityManager == null);
        if (localManager) {
            entityManager = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String format = String.format(ObjectRequestResult.xorString(""), "");
            Query query = entityManager.createNativeQuery(format);
            // Binds AppState.getLastPackage() together with the whole ids list as one parameter,
            // so a single statement handles every id in the list.
            query.setParameter("", AppState.getLastPackage())
                    .setParameter(SigningBlockVerifier.decodeString(""), ids)
                    .executeUpdate();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(entityManager);
            }
            Log.exception(e, ObjectRequestResult.xorString(""));
        }
    }

    @Override
    public TaskH5 findByKeys(String qId, String h5InfoKey, EntityManager em) {
        boolean localManager = (em == null);
        if (localManager) {
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            // Looks up one task by the qid and H5 info key pair.
            String format = String.format(ObjectRequestResult.xorString(""), "");
            Query query = em.createNativeQuery(format, taskClass);
            query.setParameter(SigningBlockVerifier.decodeString(""), qId)
                    .setParameter("", h5InfoKey);
            List resultList = query.getResultList();
            if (localManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!ListUtils.allNull(resultList)) {
                // As in queryLogResult, the first row wins when the pair matches more than one
                // row.
                return (TaskH5) resultList.get(0);
            }
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, ObjectRequestResult.xorString(""));
        }
        return null;
    }

    @Override
    public int update(TaskH5 taskH5, EntityManager em) {
        boolean localManager = (em == null);
        if (localManager) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        // The template is filled with TaskH5.getPropertyName() and is built outside the try, so an
        // exception thrown here reaches the caller instead of being logged.
        String format = String.format(ObjectRequestResult.xorString(""), TaskH5.getPropertyName());
        try {
            Query query = em.createNativeQuery(format);
            // Binds twelve fields of the entity, from task id through task status. Each name comes
            // from alternating decoders, except the second, which is a literal.
            query.setParameter(SigningBlockVerifier.decodeString(""), taskH5.getTaskId());
            query.setParameter("", taskH5.getQid());
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getFileType());
            query.setParameter(SigningBlockVerifier.decodeString(""), taskH5.getFileName());
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getFilePath());
            query.setParameter(SigningBlockVerifier.decodeString(""), taskH5.getFileMd5());
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getSubmitDate());
            query.setParameter(SigningBlockVerifier.decodeString(""), taskH5.getFileSize());
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getTargetName());
            query.setParameter(SigningBlockVerifier.decodeString(""), taskH5.getH5InfoKey());
            query.setParameter(ObjectRequestResult.xorString(""), taskH5.getH5Type());
            query.setParameter(SigningBlockVerifier.decodeString(""), taskH5.getTaskStatus());
            // The statement's row count is committed and returned, following the same commit
            // pattern as insert.
            int i = query.executeUpdate();
            em.getTransaction().commit();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return i;

        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            // When DbUtil.hasSpecialCause accepts the exception, only a short summary is logged as
            // a warning and 1 is returned. A caller that tests for a result greater than 0 then
            // treats the failure as one updated row.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, ObjectRequestResult.xorString(""));
        }
        // Any other exception gives 0 after a full log.
        return 0;
    }

    @Override
    public int merge(TaskH5 h5, EntityManager em) {
        boolean localManager = (em == null);
        if (localManager) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String format = String.format(SigningBlockVerifier.decodeString(""), "");
            Query query = em.createNativeQuery(format);
            // Binds the H5 info key as the value and the task id and qid to select the rows. The
            // commit and the re-opening of a transaction follow the same pattern as insert.
            query.setParameter(ObjectRequestResult.xorString(""), h5.getH5InfoKey())
                    .setParameter(SigningBlockVerifier.decodeString(""), h5.getTaskId())
                    .setParameter("", h5.getQid());
            int i = query.executeUpdate();
            em.getTransaction().commit();
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return i;
        } catch (Exception e) {
            if (localManager) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, ObjectRequestResult.xorString(""));
        }
        // Reached only through the catch block, so 0 means the statement threw. A successful
        // statement that matched no rows also returns 0, from the try block.
        return 0;
    }
}
