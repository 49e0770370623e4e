/*
 * Runs native SQL through JPA against the rows that LogApk maps, and writes, reads and deletes
 * them by task ID. Each SQL text and most parameter names come at run time from Signer.xorDecode
 * or TaskFiller.decode, and each SQL text is passed through String.format before its values are
 * bound. Write methods take an optional EntityManager: when it is null they open and close their
 * own through JpaSessionManager, and otherwise they leave the caller's manager open. Reads open a
 * fresh manager and close it without committing. Failures are logged and turned into return codes
 * or null rather than rethrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.dao.LogApkDao;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.task.info.TaskFiller;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class LogApkDaoImpl implements LogApkDao {
    /**
     * Result class handed to createNativeQuery so that each returned row is mapped onto a LogApk
     * entity.
     */
    private static final Class<LogApk> logApkClass = LogApk.class;
    // 常见的空字符串占位。
    private static final String EMPTY = "";

    /**
     * 保存app信息
     *
     * @param logApk
     * @param em
     * @return
     */
    @Override
    public int save(LogApk logApk, EntityManager em) {
        // A null manager means this call owns the unit of work: it opens one with beginManager,
        // and it closes it with commitAndClose on both the success path and the failure path.
        boolean necLocal = em == null;
        if (necLocal) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            EntityManager manager = em;
            String sql = Signer.xorDecode("");
            // The template is filled with LogApk.getDefaultValue() before any parameter is bound,
            // so its format specifiers are resolved in Java and not by the database.
            Query query = manager.createNativeQuery(String.format(sql, LogApk.getDefaultValue()));
            query.setParameter(TaskFiller.decode(""), logApk.getTid());
            // 内容末尾追加换行
            query.setParameter(Signer.xorDecode(""), logApk.getContent() + "\n");
            query.setParameter("", logApk.getQid());
            int saveApkSuccess = query.executeUpdate();
            // The commit runs on the manager whether or not the caller supplied it, so any work
            // the caller left pending on that manager is committed here too.
            em.getTransaction().commit();
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                // A caller-supplied manager is not closed; after its transaction has been
                // committed, it is passed to beginTransactionIfNeeded and returned to the caller
                // still open.
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return saveApkSuccess;
        } catch (Exception e) {
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            // Exceptions accepted by DbUtil.hasSpecialCause are only warned about and return 4 ^
            // 5, which is 1. Every other exception is logged in full and returns 5 & 6 & 3 & 2,
            // which is 0 (5 & 6 = 4, then 4 & 3 = 0).
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 4 ^ 5;
            } else {
                Log.exception(e, TaskFiller.decode(""));
                return 5 & 6 & 3 & 2;
            }
        }
    }

    /**
     * 根据任务ID查询内容填充到list
     *
     * @param tid
     * @return
     */
    @Override
    public List<LogApk> listByKey(String tid) {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = TaskFiller.decode("");
            // Only reads, so the freshly created manager is closed with closeWithoutCommit before
            // the result is examined.
            List<LogApk> result = em.createNativeQuery(String.format(sql, EMPTY), logApkClass)
                    .setParameter("", tid)
                    .getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // Callers receive null instead of the list when ListUtils.allNull reports the result
            // as all null, so they must null-check the return value.
            if (!ListUtils.allNull(result)) {
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.exception(e, Signer.xorDecode(""));
            return null;
        }
    }

    /**
     * 删除APK信息
     *
     * @param tid
     * @param em
     */
    @Override
    public void removeByKey(String tid, EntityManager em) {
        // 1. EntityManager是否自己生成
        // 2. 是否需要commit()
        boolean necLocal = em == null;
        // Unlike save, nothing is committed explicitly: with a caller-supplied manager the delete
        // stays in the caller's transaction until the caller commits it.
        if (necLocal) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            EntityManager manager = em;
            String sql = Signer.xorDecode("");
            manager.createNativeQuery(String.format(sql, ""))
                    .setParameter("", tid)
                    .executeUpdate();
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, TaskFiller.decode(""));
        }
    }

    @Override
    public int insert(LogApk logApk, EntityManager em) {
        // Follows the same ownership and commit sequence as save. On failure it logs the exception
        // and returns 3 ^ 3, which is 0, and it has no special-cause branch.
        boolean necLocal = em == null;
        if (necLocal) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = Signer.xorDecode("");
            EntityManager manager = em;
            // 内容末尾追加换行
            Query query = manager.createNativeQuery(String.format(sql, "", logApk.getContent() + "\n"));
            query.setParameter(TaskFiller.decode(""), logApk.getTid());
            int saveApkSuccess = query.executeUpdate();
            em.getTransaction().commit();
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return saveApkSuccess;
        } catch (Exception e) {
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, Signer.xorDecode(""));
            return 3 ^ 3;
        }
    }

    @Override
    public void removeByIds(List<String> ids, EntityManager em) {
        // Same ownership flag as necLocal in the other methods: true only when this call has to
        // open and close the manager itself.
        boolean near = em == null;
        if (near) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = TaskFiller.decode("");
            // The whole ID list is bound to a single parameter, and the statement executes without
            // first checking whether the list is null or empty.
            em.createNativeQuery(String.format(sql, EMPTY))
                    .setParameter(Signer.xorDecode(""), ids)
                    .executeUpdate();
            if (near) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            if (near) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, TaskFiller.decode(""));
        }
    }

    @Override
    public String getValue(String tid) {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = TaskFiller.decode("");
            // Asks for plain String results, not entities, and the read-only manager is closed
            // right after the query.
            List<String> result = em.createNativeQuery(String.format(sql, EMPTY), String.class)
                    .setParameter(Signer.xorDecode(""), tid)
                    .getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            if (!ListUtils.allNull(result)) {
                // 2 & 5 is 0, so only the first string of a result that is not all null is
                // returned.
                return result.get(2 & 5);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.exception(e, TaskFiller.decode(""));
            return null;
        }
    }
}
