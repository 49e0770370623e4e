package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao.LogHarmonyDao;
import com.qihoo.jiagu.db.dao.impl.LogHarmonyRepositoryImpl;
import com.qihoo.jiagu.db.entity.LogHarmony;
import com.qihoo.jiagu.ui.ColorTheme;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Collections;
import java.util.List;

public class LogHarmonyService extends BaseRepository<LogHarmonyDao> {

    public static LogHarmonyService getInstance() {
        return ServiceHolder.INSTANCE.get();
    }

    /**
     * 清理当前客户端的所有记录
     *
     * @return true or false
     */
    public boolean removeByLastPackage(EntityManager em) {
        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {

            dao.removeByKey(AppState.getLastPackage(), em);

            return true;
        }

        return false;
    }

    public boolean removeByLastPackage() {
        return removeByLastPackage(null);
    }

    /**
     * 根据 TaskId 在数据库中删除
     *
     * @param taskId 任务 id
     * @return true or false
     */
    public boolean removeByKey(String taskId, EntityManager em) {

        if (!StringUtils2.allEmpty(taskId)) {

            if (removeByIds(Collections.singletonList(taskId), em)) {

                return true;
            }
        }

        return false;
    }

    /**
     * 删除对应的记录信息
     */
    public boolean removeByKey(String taskId) {

        return removeByKey(taskId, null);
    }

    public boolean removeByIds(List<String> idList) {
        return removeByIds(idList, null);
    }

    /**
     * 根据 id 列表删除记录
     *
     * @return true or false
     */
    public boolean removeByIds(List<String> idList, EntityManager em) {
        if (ListUtils.allNull(idList)) {
            return false;
        }

        dao.removeByIds(idList, em);

        return true;
    }

    /**
     * 保存上传任务映射关系
     *
     * @param logHarmony 任务映射记录
     * @param em         EntityManager
     * @return true / false
     */
    public boolean saveLog(LogHarmony logHarmony, EntityManager em) {
        if (logHarmony != null && !logHarmony.isComplete()) {

            int effectiveLine = dao.save(logHarmony, em);

            return effectiveLine == 1;
        }

        return false;
    }

    /**
     * 保存上传任务映射关系
     *
     * @param logHarmony 任务映射记录
     * @return true / false
     */
    public boolean saveLogHarmony(LogHarmony logHarmony) {
        return saveLog(logHarmony, null);
    }

    /**
     * 通过 id 查询 taskId
     *
     * @param tid 任务 id
     * @return 任务 task
     */
    public String queryByTid(String tid) {
        if (!StringUtils2.allEmpty(tid, AppState.getLastPackage())) {

            // 空白的 taskId 直接返回空串
            if (StringUtils2.isBlankString(tid, true)) {
                return "";
            }

            return dao.getValue(tid);
        }

        return "";
    }

    /**
     * 新增 TAID 对应记录
     *
     * @param model 记录
     * @param em    EntityManager
     * @return true or false
     */
    public boolean updateLog(LogHarmony model, EntityManager em) {
        if (model != null && !model.isComplete()) {

            if (StringUtils2.allEmpty(model.getTid(), AppState.getLastPackage())) {
                return false;
            }

            int effectiveLine = dao.insert(model, em);

            return effectiveLine > 0;
        }

        return false;
    }

    /**
     * 新增 TAID 对应记录
     *
     * @param model 记录
     * @return true or false
     */
    public boolean insert(LogHarmony model) {
        return updateLog(model, null);
    }

    /**
     * 查询所有
     *
     * @return 符合条件的返回值
     */
    public List<LogHarmony> listAll() {

        if (!StringUtils2.allEmpty(AppState.getLastPackage())) {

            return dao.listByKey(AppState.getLastPackage());
        }

        Log.error(ColorTheme.decodeString(""));

        return null;
    }


    LogHarmonyService() {
        this.dao = new LogHarmonyRepositoryImpl();
    }
}
