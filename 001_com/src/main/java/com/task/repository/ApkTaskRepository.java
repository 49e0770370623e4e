/*
 * Turns rows from a native SQL query into TaskApk tasks and then checks that each one is already
 * known to ApkTaskService. loadTasks formats the caller's SQL fragment into a decoded query
 * template, runs it, releases the session, and feeds every row through mapRow. mapRow rejects a
 * row by returning null; for a row it accepts, it calls queryCount with the owner to fill the task
 * status. The inherited entityManager field is shared state: loadTasks sets it, and each
 * queryCount call replaces it with a fresh manager that queryCount closes itself. Outcomes are
 * reported as ResultCodes integers rather than thrown exceptions.
 */
package com.task.repository;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.app.server.task.strings.TaskStringDecoder;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.network.task2.strings.NetworkStringDecoder;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ApkTaskRepository extends TaskDao<TaskApk> {

    @Override
    public int loadTasks(EntityManager em, String sql) {
        // A manager passed in is used as is, otherwise a new one is created; either way it goes to
        // commitAndClose right after the query, so it is not left open for the caller.
        entityManager = em != null ? em : JpaSessionManager.getInstance().createManager();
        try {
            // String.format inserts sql into the decoded template, so any literal percent sign in
            // that template has to be written as %%.
            String query = String.format(TaskStringDecoder.decode(""), sql);
            List<Tuple> resultList = entityManager.createNativeQuery(query, Tuple.class).getResultList();
            // 释放
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // NO_DATA is returned when ListUtils.allNull accepts the raw result, before any row is
            // mapped.
            if (ListUtils.allNull(resultList)) {
                return ResultCodes.NO_DATA.getCode();
            }
            // 实例化数据
            List<TaskApk> instances = new ArrayList<>();
            for (Tuple data : resultList) {
                TaskApk apk = mapRow(new TaskApk(), data);
                // Rows that mapRow rejects are dropped here without further logging, because
                // mapRow already logged why.
                if (apk != null) {
                    instances.add(apk);
                }
            }
            // If mapRow rejected every row, the method returns FAILURE, which keeps this case
            // apart from NO_DATA for an empty query.
            if (!ListUtils.allNull(instances)) {
                List<Integer> codes = new ArrayList<>();
                for (TaskApk data : instances) {
                    // Each mapped task is checked on its own, and the loop does not stop at the
                    // first task that is missing.
                    boolean exists = ApkTaskService.getInstance().exists(data);
                    if (exists) {
                        codes.add(1);
                    } else {
                        codes.add(0);
                    }

                }
                // 检查 codes 是否全部都是 1
                boolean allSuccess = codes.stream()
                        .allMatch(code -> code == 1);
                // Only a full match gives SUCCESS. With three tasks whose checks give true, true,
                // false, codes is [1, 1, 0], and control falls through to the FAILURE return at
                // the end.
                if (allSuccess) {
                    return ResultCodes.SUCCESS.getCode();
                }
            } else {
                return ResultCodes.FAILURE.getCode();
            }
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // An exception from the query or from mapping is only logged here and becomes the
            // FAILURE return below.
            Log.logInfo(e, NetworkStringDecoder.decode(""));
        }
        return ResultCodes.FAILURE.getCode();
    }

    @Override
    protected TaskApk mapRow(TaskApk target, Tuple tuple) {
        // Every column read goes through requireNonNullElse, so a SQL NULL becomes an empty string
        // and the blank checks below treat missing and empty values alike.
        String owner = Objects.requireNonNullElse((String) tuple.get(TaskStringDecoder.decode(""), String.class), "");
        if (StringUtils2.isBlankString(owner, true)) {
            SettingsStore.addName(owner);
        }

        String user_name = Objects.requireNonNullElse((String) tuple.get(NetworkStringDecoder.decode(""), String.class), "");
        // A row with no user name is rejected before any other column is read. The target may
        // already hold values when null is returned, but loadTasks discards it.
        if (StringUtils2.isBlankString(user_name, true)) {
            Log.logWarn(TaskStringDecoder.decode(""));
            return null;
        }
        target.setUserName(user_name);
        // QID
        String qid = SettingsStore.lookupValue(user_name);
        // lookupValue maps the user name to the qid, and a blank result rejects the row.
        if (StringUtils2.isBlankString(qid, true)) {
            Log.logWarn(NetworkStringDecoder.decode(""));
            return null;
        }
        target.setQid(qid);
        String apk_info_key = Objects.requireNonNullElse((String) tuple.get(TaskStringDecoder.decode(""), String.class), "");
        String file_md5 = Objects.requireNonNullElse((String) tuple.get(NetworkStringDecoder.decode(""), String.class), "");
        String file_name = Objects.requireNonNullElse((String) tuple.get(TaskStringDecoder.decode(""), String.class), "");
        String file_path = Objects.requireNonNullElse((String) tuple.get(NetworkStringDecoder.decode(""), String.class), "");
        String file_size = Objects.requireNonNullElse((String) tuple.get(TaskStringDecoder.decode(""), String.class), "");
        String package_name = Objects.requireNonNullElse((String) tuple.get(NetworkStringDecoder.decode(""), String.class), "");
        String sign_md5 = Objects.requireNonNullElse((String) tuple.get(TaskStringDecoder.decode(""), String.class), "");
        String submit_date = Objects.requireNonNullElse((String) tuple.get(NetworkStringDecoder.decode(""), String.class), "");
        String version = Objects.requireNonNullElse((String) tuple.get(TaskStringDecoder.decode(""), String.class), "");
        // 校验必须项
        String[] checkItems = {apk_info_key, file_md5, file_name, file_path, file_size, submit_date, owner};
        // Seven fields are required. package_name, sign_md5 and version may be blank and are still
        // copied onto the task.
        if (StringUtils2.anyBlank(checkItems)) {
            Log.logWarn(NetworkStringDecoder.decode(""));
            return null;
        }
        // The path must pass both FileUtil checks. The warning is formatted with the rejected
        // path.
        if (!FileUtil.needsProtection(file_path) || !FileUtil.isRegularFilePath(file_path)) {
            Log.logWarnFormatted(TaskStringDecoder.decode(""), new Object[]{file_path});
            return null;
        }
        // 设置数据...
        target.setApkInfoKey(apk_info_key);
        target.setFileMd5(file_md5);
        target.setFileName(file_name);
        target.setFilePath(file_path);
        target.setFileSize(file_size);
        target.setPackageName(package_name);
        target.setSignMd5(sign_md5);
        target.setSubmitDate(submit_date);
        target.setVersion(version);

        // -1 is the rejection sentinel. It stays when owner is blank and is also what queryCount
        // returns on a null result or an error, so a row survives only when a count was actually
        // read.
        int count = -1;
        if (!StringUtils2.isBlankString(owner, true)) {
            count = queryCount(owner);
        }
        if (count == -1) {
            Log.logWarn(NetworkStringDecoder.decode(""));
            return null;
        }
        target.setTaskStatus(count);

        // 设置 taskid
        String source = "apk" + file_md5 + target.getQid() + submit_date;
        // The id is the hex digest of "apk" + file_md5 + qid + submit_date. For file_md5 "ab12",
        // qid "q9" and submit_date "s1" the input is "apkab12q9s1", so the same file, user and
        // submission always give the same id.
        String hex = Md5Util.getStringSha256Hex(source);
        target.setTaskId(hex);

        // The id is stored under the owner only after every check has passed.
        SettingsStore.storeIfAbsent(owner, hex);
        return target;
    }

    @Override
    protected int queryCount(String key) {
        try {
            // This replaces the inherited entityManager field with a fresh manager and closes it
            // before returning, on both the normal path and the error path.
            entityManager = JpaSessionManager.getInstance().createManager();
            String query = TaskStringDecoder.decode("");
            Integer singleResult = (Integer) entityManager.createNativeQuery(query, Integer.class)
                    .setParameter(NetworkStringDecoder.decode(""), key).getSingleResult();
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // A null result and any exception both map to -1, which mapRow treats as a rejected
            // row.
            if (singleResult == null) {
                return -1;
            }
            return singleResult;
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            Log.logInfo(e, TaskStringDecoder.decode(""));
            return -1;
        }
    }

    private static class ApkTaskRepositoryHolder {
        private static final ApkTaskRepositoryHolder INSTANCE = new ApkTaskRepositoryHolder();

        public ApkTaskRepositoryHolder() {
        }

        private ApkTaskRepository getInstance() {
            return new ApkTaskRepository();
        }
    }

    /**
     * Delegates to the holder's single INSTANCE; the repository itself is constructed by the
     * holder's getInstance at each call.
     */
    public static ApkTaskRepository getInstance() {
        return ApkTaskRepositoryHolder.INSTANCE.getInstance();
    }
}
