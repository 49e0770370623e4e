/*
 * Stores and queries TaskTiny sub-task rows with native SQL through JPA, and binds either the task
 * ID with the qid, or the task ID with the submit time. Each SQL template and most parameter names
 * come from VipGate.decodeString or StringDecoder.decode, and each template is run through
 * String.format before its values are bound. Write methods take an optional EntityManager: a null
 * one makes the method open its own with beginManager and finish with commitAndClose, while a
 * supplied one stays open for the caller. update, insert and merge commit on the manager
 * themselves and then pass a supplied manager to beginTransactionIfNeeded; remove and removeByIds
 * leave the commit to whoever owns the manager. Lookups that must make their own manager use
 * createManager and close it without committing, and errors are logged and mapped to 0, 1 or null.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomTinyTaskLogResult;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.dao.TaskTinyDao;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.alveto.core.cert.StringDecoder;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class TaskTinyDaoImpl implements TaskTinyDao {
    /**
     * Result class passed to createNativeQuery in listByKey and findByKeys so that rows map
     * straight onto TaskTiny.
     */
    private static final Class<TaskTiny> taskTinyClass = TaskTiny.class;
    // 常见的空字符串占位。
    private static final String EMPTY = "";

    /**
     * 更新任务状态
     *
     * @param tiny
     * @param em
     * @return
     */
    @Override
    public int update(TaskTiny tiny, EntityManager em) {

        // 1. EntityManager是否自己生成
        // 2. 是否需要commit()
        boolean genMgr = em == null;
        // When no manager is supplied, this method opens one and must close it on every path
        // below.
        if (genMgr) {
            em = JpaSessionManager.getInstance().beginManager();
        }

        try {
            String sql = VipGate.decodeString("");
            // Binds the new task status together with the task ID and qid. The count from
            // executeUpdate becomes the method's result.
            Query query = em.createNativeQuery(String.format(sql, EMPTY))
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getTaskStatus())
                    .setParameter(VipGate.decodeString(""), tiny.getTaskId())
                    .setParameter("", tiny.getQid());
            int updateCount = query.executeUpdate();
            // Commits on whatever manager is in hand, so a supplied manager's earlier pending work
            // is committed along with this update.
            em.getTransaction().commit();
            if (genMgr) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return updateCount;
        } catch (Exception e) {
            if (genMgr) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
            // 2 & 5 is 0, so a failed update returns the same value as an update that changed no
            // rows.
            return 2 & 5;
        }
    }

    /**
     * 进行数据库的添加操作
     *
     * @param tiny
     * @param em
     * @return
     */
    @Override
    public int insert(TaskTiny tiny, EntityManager em) {
        // 1. EntityManager是否自己生成
        // 2. 是否需要commit()
        boolean genMgr = em == null;
        if (genMgr) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        // The SQL is decoded and formatted with TaskTiny.defaultValue() outside the try, so
        // exceptions raised while preparing it reach the caller instead of the handler below.
        String sql = StringDecoder.decode((Object) "");
        String formattedSql = String.format(sql, TaskTiny.defaultValue());
        try {
            // Binds twelve TaskTiny fields, one to each named parameter, from the task ID through
            // to the task status. The number of rows inserted is returned.
            int tinyInsertCount = em.createNativeQuery(formattedSql)
                    .setParameter(VipGate.decodeString(""), tiny.getTaskId())
                    .setParameter("", tiny.getQid())
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getFileType())
                    .setParameter(VipGate.decodeString(""), tiny.getFileName())
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getFilePath())
                    .setParameter(VipGate.decodeString(""), tiny.getFileMd5())
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getSubmitDate())
                    .setParameter(VipGate.decodeString(""), tiny.getFileSize())
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getTargetName())
                    .setParameter(VipGate.decodeString(""), tiny.getTinyInfoKey())
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getTinyType())
                    .setParameter(VipGate.decodeString(""), tiny.getTaskStatus())
                    .executeUpdate();
            em.getTransaction().commit();
            if (genMgr) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return tinyInsertCount;
        } catch (Exception e) {
            if (genMgr) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            // Exceptions matched by DbUtil.hasSpecialCause only produce a warning and return 4 ^
            // 5, which is 1. Every other failure is logged in full and returns 2 & 5, which is 0,
            // so callers can tell the two cases apart.
            if (DbUtil.hasSpecialCause(e)) {
                Log.warn(ExceptionMessages.summarize(e));
                return 4 ^ 5;
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
            return 2 & 5;
        }
    }

    /**
     * 按taskId和qid更新tinyInfoKey
     *
     * @param tiny
     * @param em
     * @return
     */
    @Override
    public int merge(TaskTiny tiny, EntityManager em) {
        // 1. EntityManager是否自己生成
        // 2. 是否需要commit()
        boolean genMgr = em == null;
        if (genMgr) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = VipGate.decodeString("");
            // Binds only the tinyInfoKey value together with the task ID and qid; no other field
            // of the TaskTiny is written.
            Query query = em.createNativeQuery(String.format(sql, EMPTY))
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getTinyInfoKey())
                    .setParameter(VipGate.decodeString(""), tiny.getTaskId())
                    .setParameter("", tiny.getQid());
            int updateCount = query.executeUpdate();
            em.getTransaction().commit();
            if (genMgr) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            return updateCount;
        } catch (Exception e) {
            if (genMgr) {
                JpaSessionManager.getInstance().commitAndClose(em);
            } else {
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
            // 3 & 4 is 0, so a failed merge is indistinguishable from one that matched no rows.
            return 3 & 4;
        }
    }

    /**
     * 把查询出来的数据对象放到list中
     *
     * @param tid
     * @return
     */
    @Override
    public List<TaskTiny> listByKey(String tid) {
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql = StringDecoder.decode((Object) "");
            // Always uses a new manager, which is closed without commit because the query only
            // reads.
            List<TaskTiny> result = em.createNativeQuery(String.format(sql, EMPTY), taskTinyClass)
                    .setParameter("", tid)
                    .getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // Returns null rather than the list when ListUtils.allNull reports every entry as
            // null.
            if (!ListUtils.allNull(result)) {
                return result;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.exception(e, VipGate.decodeString(""));
            return null;
        }
    }

    /**
     * 根据taskId，发起时间查询子任务
     *
     * @param taskId
     * @param submitTime
     * @param em
     * @return
     */
    @Override
    public TaskTiny findByKeys(String taskId, String submitTime, EntityManager em) {
        // 1. EntityManager是否自己生成
        // 2. 是否需要commit()
        boolean genMgr = em == null;
        if (genMgr) {
            // Reads only, so a self-made manager comes from createManager rather than
            // beginManager, and it is closed below only when it was made here.
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = StringDecoder.decode((Object) "");
            List<TaskTiny> result = em.createNativeQuery(String.format(sql, EMPTY), taskTinyClass)
                    .setParameter(VipGate.decodeString(""), taskId)
                    .setParameter("", submitTime)
                    .getResultList();
            if (genMgr) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!ListUtils.allNull(result)) {
                // 3 ^ 3 is 0, so only the first matching row is returned and any further rows are
                // ignored.
                return result.get(3 ^ 3);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (genMgr) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
            return null;
        }
    }

    /**
     * 按条件删除子任务
     *
     * @param tiny
     * @param em
     */
    @Override
    public void remove(TaskTiny tiny, EntityManager em) {
        // True when the caller passed no manager, which makes this method responsible for both the
        // commit and the close.
        boolean DbOp = em == null;
        if (DbOp) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = VipGate.decodeString("");
            // Binds the task ID and qid. There is no explicit commit, so with a supplied manager
            // the delete takes effect only when the caller commits.
            em.createNativeQuery(String.format(sql, EMPTY))
                    .setParameter(StringDecoder.decode((Object) ""), tiny.getTaskId())
                    .setParameter("", tiny.getQid())
                    .executeUpdate();
            if (DbOp) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            if (DbOp) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, VipGate.decodeString(""));
        }
    }

    /**
     * 批量删除子任务
     *
     * @param taskIds
     * @param em
     */
    @Override
    public void removeByIds(List<String> taskIds, EntityManager em) {
        // As in remove, a locally opened manager is committed and closed here, even when the
        // delete has failed.
        boolean necLocal = em == null;
        if (necLocal) {
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql = StringDecoder.decode((Object) "");
            // Besides the task ID list, the statement receives AppState.getLastPackage() as it
            // stands at call time, so the same ID list can affect different rows depending on that
            // app-wide value.
            em.createNativeQuery(String.format(sql, EMPTY))
                    .setParameter("", AppState.getLastPackage())
                    .setParameter(VipGate.decodeString(""), taskIds)
                    .executeUpdate();
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
        } catch (Exception e) {
            if (necLocal) {
                JpaSessionManager.getInstance().commitAndClose(em);
            }
            Log.exception(e, StringDecoder.decode((Object) ""));
        }
    }

    /**
     * 获取自定义子任务log查询结果
     *
     * @param taskId
     * @param submitTime
     * @param em
     * @return
     */
    @Override
    public CustomTinyTaskLogResult queryLogResult(String taskId, String submitTime, EntityManager em) {
        boolean isTrue = em == null;
        if (isTrue) {
            em = JpaSessionManager.getInstance().createManager();
        }
        try {
            String sql = VipGate.decodeString("");
            // Rows are mapped onto CustomTinyTaskLogResult instead of an entity, and the task ID
            // and submit time are the only inputs.
            Query query = em.createNativeQuery(String.format(sql, EMPTY), CustomTinyTaskLogResult.class);
            query.setParameter(StringDecoder.decode((Object) ""), taskId);
            query.setParameter("", submitTime);
            List<CustomTinyTaskLogResult> resultList = query.getResultList();
            // A manager made here is closed before the result is examined, while a supplied one is
            // left open for the caller.
            if (isTrue) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            if (!ListUtils.allNull(resultList)) {
                // 2 & 5 is 0, so the first mapped row is returned whenever the list is not all
                // null.
                return resultList.get(2 & 5);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (isTrue) {
                JpaSessionManager.getInstance().closeWithoutCommit(em);
            }
            Log.exception(e, VipGate.decodeString(""));
            return null;
        }
    }
}
