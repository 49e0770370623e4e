/*
 * Manages TaskHarmonyNext rows through a TaskHarmonyNextDao created in the constructor. Lookups
 * and log queries pair a caller's key with AppState.getLastPackage() and return null when the
 * emptiness check fails. Three write paths exist. saveTaskNext calls dao.save directly,
 * updateTaskNext calls dao.update, and persistTaskNext calls dao.insert after also checking the
 * harmony-next info key. Each write reports success only for a count of exactly one. The
 * one-argument forms pass a null EntityManager to the two-argument ones.
 */
package com.qihoo.jiagu.db.dao2;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomHarmonyNextTaskLogResult;
import com.qihoo.jiagu.db.dao.TaskHarmonyNextDao;
import com.qihoo.jiagu.db.dao.impl.TaskHarmonyNextDaoImpl;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.List;

public class TaskHarmonyNextService extends BaseRepository<TaskHarmonyNextDao> {

  public static TaskHarmonyNextService getInstance() {
    return Holder.INSTANCE.get();
  }

  TaskHarmonyNextService() {
    this.dao = new TaskHarmonyNextDaoImpl();
  }

  public boolean updateTaskNext(TaskHarmonyNext next) {
    return updateTaskNext(next, null);
  }

  public boolean persistTaskNext(TaskHarmonyNext next) {
    return persistTaskNext(next, null);
  }

  public TaskHarmonyNext findTaskNext(String key) {
    return findTaskNextByKey(key, null);
  }

  /**
   * Unlike the other writes, this method has no EntityManager overload and always hands null to
   * dao.save.
   */
  public boolean saveTaskNext(TaskHarmonyNext next) {
    if (next == null) {
      return false;
    }
    // Rejected when StringUtils2.allEmpty holds for task id and qid; updateTaskNext applies the
    // same check.
    if (StringUtils2.allEmpty(next.getTaskId(), next.getQid())) {
      return false;
    }
    int count = dao.save(next, null);
    return count == 1;
  }

  /**
   * 更新
   */
  public boolean updateTaskNext(TaskHarmonyNext next, EntityManager entityManager) {
    if (next == null) {
      return false;
    }
    if (StringUtils2.allEmpty(next.getTaskId(), next.getQid())) {
      return false;
    }
    int count = dao.update(next, entityManager);
    return count == 1;
  }

  /**
   * 新增
   */
  public boolean persistTaskNext(TaskHarmonyNext next, EntityManager entityManager) {
    if (next == null) {
      return false;
    }
    // The harmony-next info key joins task id and qid in the emptiness check.
    if (StringUtils2.allEmpty(next.getHarmonyNextInfoKey(), next.getTaskId(), next.getQid())) {
      return false;
    }

    int count = dao.insert(next, entityManager);
    return count == 1;
  }

  /**
   * 查询
   */
  public TaskHarmonyNext findTaskNextByKey(String key, final EntityManager entityManager) {
    // Null comes back both when the check fails and when the DAO finds nothing, so callers cannot
    // tell the two apart.
    if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
      return null;
    }
    // The key and the current package go to dao.findByKeys together, so a key saved under another
    // package is not found.
    return dao.findByKeys(key, AppState.getLastPackage(), entityManager);
  }

  /**
   * 查询所有
   */
  public List<TaskHarmonyNext> listTaskNext() {
    if (StringUtils2.allEmpty(AppState.getLastPackage())) {
      Log.error(StringDecoder.decodeString((Object) ""));
      return null;
    }
    // Logs an error and returns null rather than an empty list when no package is set.
    return dao.listByKey(AppState.getLastPackage());
  }

  public void deleteTaskIds(List<String> ids) {
    deleteTaskIdsWith(ids, null);
  }

  public void deleteTaskIdsWith(List<String> ids, EntityManager entityManager) {
    // Lists that ListUtils.allNull reports are skipped silently; the method gives no result, so
    // callers cannot tell whether anything was removed.
    if (!ListUtils.allNull(ids)) {
      dao.removeByIds(ids, entityManager);
    }
  }

  public CustomHarmonyNextTaskLogResult getTaskLog(final String key) {
    return queryTaskLog(key, null);
  }

  /**
   * 查询任务日志
   */
  public CustomHarmonyNextTaskLogResult queryTaskLog(final String key, final EntityManager allocatedEm) {
    if (StringUtils2.allEmpty(key, AppState.getLastPackage())) {
      return null;
    }
    // The DAO builds the CustomHarmonyNextTaskLogResult from the key and the current package; this
    // method only checks its inputs and passes the EntityManager through.
    return dao.queryLogResult(key, AppState.getLastPackage(), allocatedEm);
  }

  // Holds the single shared instance
  private enum Holder {
    INSTANCE;

    private final TaskHarmonyNextService instance = new TaskHarmonyNextService();

    TaskHarmonyNextService get() {
      return instance;
    }
  }
}
