/*
 * Copies log records for one date into per-type log stores. saveFromQuery reads tuples with a
 * native query and passes each one to saveTuple. saveTuple validates the name and status, fetches
 * the log text through lookupField, maps the status to a log type via typeTable, and saves a new
 * log entity with the matching DAO or service. The per-tuple codes are folded into one ResultCodes
 * value. The single instance from getInstance keeps one entityManager field, which both
 * saveFromQuery and lookupField overwrite.
 */
package com.app.data.sync.log;

import com.melrovo.core.sign.model.SigningData;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.dao2.LogAabDao;
import com.qihoo.jiagu.db.dao2.LogAndroidSdkDao;
import com.qihoo.jiagu.db.dao2.LogApkPluginDao;
import com.qihoo.jiagu.db.dao2.LogApkService;
import com.qihoo.jiagu.db.dao2.LogH5Dao;
import com.qihoo.jiagu.db.dao2.LogHarmonyService;
import com.qihoo.jiagu.db.dao2.LogIosDao;
import com.qihoo.jiagu.db.dao2.LogTinyService;
import com.qihoo.jiagu.db.entity.LogAab;
import com.qihoo.jiagu.db.entity.LogAndroidSdk;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.db.entity.LogApkPlugin;
import com.qihoo.jiagu.db.entity.LogH5;
import com.qihoo.jiagu.db.entity.LogHarmony;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class LogReporter {

    /**
     * Shared by saveFromQuery and lookupField; each assigns a manager here, so after the first
     * lookup it no longer refers to the one saveFromQuery received.
     */
    private EntityManager entityManager;

    /**
     * Returns INVALID for a blank name, a missing status, blank log text or an unmapped status.
     * Returns SUCCESS when nothing needs saving or the store reports true, and FAILURE otherwise,
     * including when no qid is found.
     */
    private int saveTuple(Tuple tuple) {
        String name = Objects.requireNonNullElse(tuple.get(DbUtil.xorChars(""), String.class), "");
        // 判断名称
        if (StringUtils2.isBlankString(name, true)) {
            Log.warn(SigningData.unscramble(""));
            return ResultCodes.INVALID.getCode();
        }

        // 名称在集合中时直接返回成功
        if (SettingsStore.nameSet.contains(name)) {
            // Counts toward an overall SUCCESS even though no entity is written.
            Log.warn(DbUtil.xorChars(""));
            return ResultCodes.SUCCESS.getCode();
        }

        // 状态
        int status = Objects.requireNonNullElse(tuple.get(SigningData.unscramble(""), Integer.class), -1);
        // A null status column defaults to -1, so a missing status and an explicit -1 are treated
        // alike.
        if (status == -1) {
            Log.warn(DbUtil.xorChars(""));
            return ResultCodes.INVALID.getCode();
        }
        // 保存
        boolean saved = false;

        // lookupField opens its own manager per tuple, so each tuple may cost one extra query.
        String log = lookupField(name, status);
        // 判断 log
        if (StringUtils2.isBlankString(log, true)) {
            Log.warn(SigningData.unscramble(""));
            return ResultCodes.INVALID.getCode();
        }

        String upgrade = Objects.requireNonNullElse(tuple.get(DbUtil.xorChars(""), String.class), "");
        // Statuses 1 to 8 are the only keys and match the cases in lookupField, so any status
        // outside them has already failed the log check above.
        String table = typeTable.getOrDefault(status, "");
        if (StringUtils2.isBlankString(table, true)) {
            Log.warn(SigningData.unscramble(""));
            return ResultCodes.INVALID.getCode();
        }
        // 查询qid
        String qid = SettingsStore.getStoredValue(name);
        // A blank qid skips saving and leaves saved false, so the tuple yields FAILURE rather than
        // INVALID.
        if (!StringUtils2.isBlankString(qid, true)) {
            // 按日志类型取得对应的保存方式
            int index = -1;
            // The hash code picks a candidate branch and equals confirms the text, since distinct
            // strings can share a hash; a table that matches no branch leaves index at -1.
            switch (table.hashCode()) {
                case -1097345112:
                    if (table.equals("")) {
                        index = 6;
                    }
                    break;
                case -515535377:
                    if (table.equals("")) {
                        index = 5;
                    }
                    break;
                case 342034631:
                    if (table.equals("")) {
                        index = 1;
                    }
                    break;
                case 342035105:
                    if (table.equals("")) {
                        index = 0;
                    }
                    break;
                case 342042770:
                    if (table.equals("")) {
                        index = 4;
                    }
                    break;
                case 435396363:
                    if (table.equals("")) {
                        index = 3;
                    }
                    break;
                case 1297242769:
                    if (table.equals("")) {
                        index = 2;
                    }
                    break;
                case 2013713179:
                    if (table.equals("")) {
                        index = 7;
                    }
                    break;
                default:
                    break;
            }
            // Each index picks one store, and the entity is built from qid, upgrade and log text
            // in that order; index -1 falls to default and saves nothing.
            switch (index) {
                case 5:
                    LogAndroidSdkDao instance = LogAndroidSdkDao.getInstance();
                    saved = instance.save(new LogAndroidSdk(qid, upgrade, log));
                    break;
                case 0:
                    LogApkService instance1 = LogApkService.getInstance();
                    saved = instance1.saveLogApk(new LogApk(qid, upgrade, log));
                    break;

                case 2:
                    saved = LogApkPluginDao.getInstance().save(new LogApkPlugin(qid,upgrade,log));
                    break;
                case 3:
                    LogHarmonyService instance2 = LogHarmonyService.getInstance();
                    saved = instance2.saveLogHarmony(new LogHarmony(qid, upgrade, log));
                    break;
                case 4:
                    LogIosDao logIosDao = LogIosDao.getInstance();
                    saved = logIosDao.updateLog(new LogIos(qid, upgrade, log));
                    break;
                case 7:
                    LogTinyService instance3 = LogTinyService.getInstance();
                    saved = instance3.saveLogTiny(new LogTiny(qid, upgrade, log));
                    break;
                case 6:
                    LogH5Dao h5Dao = LogH5Dao.getInstance();
                    // Here saved takes the result of exists, so the tuple succeeds whenever that
                    // call returns true.
                    saved = h5Dao.exists(new LogH5(qid, upgrade, log));
                    break;
                case 1:
                    LogAabDao logAabDao = LogAabDao.getInstance();
                    saved = logAabDao.saveLog(new LogAab(qid, upgrade, log));
                    break;
                default:
                    break;
            }
        }

        if (saved) {
            return ResultCodes.SUCCESS.getCode();
        }
        return ResultCodes.FAILURE.getCode();
    }


    // key: status code, value: log type
    private final HashMap<Integer, String> typeTable = new HashMap<>() {{
        // Built with an anonymous HashMap subclass and an initializer block; after construction it
        // is only read.
        put(1, "");
        put(2, "");
        put(3, "");
        put(4, "");
        put(5, "");
        put(6, "");
        put(7, "");
        put(8, "");
    }};

    // 根据状态获取字段
    private String lookupField(String name, int status) {

        // Stays blank for statuses outside 1 to 8, which return early without opening a manager.
        String column = "";
        switch (status) {
            case 1:
                column = DbUtil.xorChars("");
                break;
            case 2:
                column = SigningData.unscramble("");
                break;
            case 3:
                column = DbUtil.xorChars("");
                break;
            case 4:
                column = SigningData.unscramble("");
                break;
            case 5:
                column = DbUtil.xorChars("");
                break;
            case 6:
                column = SigningData.unscramble("");
                break;
            case 7:
            case 8:
                column = DbUtil.xorChars("");
                break;
            default:
                break;
        }
        if (StringUtils2.isBlank(column)) {
            return "";
        }

        try {
            // Overwrites the shared field with a new manager used for this lookup alone.
            entityManager = JpaSessionManager.getInstance().createManager();
            String singleResult;
            // 这两个字段直接返回查询结果，其余字段先查出用户名再查找
            if (StringUtils2.containsExact(column, List.of(SigningData.unscramble(""), DbUtil.xorChars("")))) {
                // The column is put into the SQL text by formatting, while the name is bound as a
                // parameter.
                String sql = String.format(SigningData.unscramble(""), column);
                Query q = entityManager.createNativeQuery(sql, String.class)
                        .setParameter(DbUtil.xorChars(""), name);
                // getSingleResult throws when no row or more than one row matches; the catch below
                // turns that into an empty result.
                singleResult = (String) q.getSingleResult();

            } else {
                String sql = String.format(SigningData.unscramble(""), column);
                Query q = entityManager.createNativeQuery(sql, String.class)
                        .setParameter(DbUtil.xorChars(""), name);
                String userName = (String) q.getSingleResult();
                // A blank user name skips the lookup and gives an empty result.
                singleResult = StringUtils2.isBlankString(userName, true) ? "" : SettingsStore.lookupValue(userName);
            }
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // Blank results come back as an empty string, so saveTuple's check sees only one form.
            return StringUtils2.isBlankString(singleResult, true) ? "" : singleResult;
        } catch (Exception e) {
            Log.exception(e, SigningData.unscramble(""));
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            return "";
        }
    }


    /**
     * Package-private, so code in this package can create instances besides the shared one.
     */
    LogReporter() {
    }

    private enum Holder {
        INSTANCE;

        private final LogReporter reporter = new LogReporter();

        LogReporter get() {
            return reporter;
        }
    }

    public static LogReporter getInstance() {
        return Holder.INSTANCE.get();
    }

    public int saveFromQuery(EntityManager em, String date) {
        // A passed-in manager is used, otherwise a new one is made; it is released right after the
        // tuples are read.
        this.entityManager = em == null ? JpaSessionManager.getInstance().createManager() : em;
        try {
            String sql = String.format(DbUtil.xorChars(""), date);
            Query query = entityManager.createNativeQuery(sql, Tuple.class);
            List<Tuple> tuples = query.getResultList();

            JpaSessionManager.getInstance().commitAndClose(entityManager);

            // 没有日志数据
            if (ListUtils.allNull(tuples)) {
                return ResultCodes.NO_DATA.getCode();
            }
            List<Integer> result = new ArrayList<>();
            for (Tuple tuple : tuples) {
                // Tuples are saved one by one in query order; a tuple that returns FAILURE or
                // INVALID does not stop the rest.
                int i = saveTuple(tuple);
                result.add(i);
            }
            // The list holds one code per tuple, so it is empty only when the query returned no
            // tuples.
            if (ListUtils.isEmptyCollection(result)) {
                return ResultCodes.NO_DATA.getCode();
            }
            // INVALID counts as a miss too: the codes SUCCESS, INVALID, SUCCESS give FAILURE.
            boolean allMatch = result.stream().allMatch(t -> t == ResultCodes.SUCCESS.getCode());

            return allMatch ? ResultCodes.SUCCESS.getCode() : ResultCodes.FAILURE.getCode();
        } catch (Exception e) {
            // An exception thrown during a save ends the loop, and the whole date reports FAILURE.
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            Log.exception(e, SigningData.unscramble(""));
            return ResultCodes.FAILURE.getCode();
        }
    }
}
