/*
 * Maps rows from a native SQL query onto TaskIos tasks and reports whether every mapped task is
 * already present according to TaskIosDao. loadTasks fills a decoded template with the caller's
 * SQL, runs it, releases the session and passes each row to mapRow. mapRow either returns null to
 * drop the row or returns a filled task, calling queryCount with the owner to get the task status.
 * loadTasks and queryCount both assign the inherited entityManager field, and each closes the
 * manager it used. The result is one of the ResultCodes values.
 */
package com.task.repository;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.dao2.TaskIosDao;
import com.qihoo.jiagu.db.entity.TaskIos;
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

public class IosTaskRepository extends TaskDao<TaskIos> {

    @Override
    public int loadTasks(EntityManager em, String sql) {
        // If em is null a new manager is created; the chosen manager is passed to commitAndClose
        // right after the query and is not used for mapping.
        entityManager = em != null ? em : JpaSessionManager.getInstance().createManager();
        try {
            // The caller's sql goes into the template through String.format, so the template's own
            // percent signs must be escaped as %%.
            String query = String.format(StringDecoder.decode(""), sql);
            List<Tuple> resultList = entityManager.createNativeQuery(query, Tuple.class).getResultList();
            // 释放
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // NO_DATA is returned when ListUtils.allNull accepts the raw rows, so mapRow is never
            // reached in that case.
            if (ListUtils.allNull(resultList)) {
                return ResultCodes.NO_DATA.getCode();
            }
            // 实例化数据
            List<TaskIos> tasks = new ArrayList<>();
            for (Tuple data : resultList) {
                TaskIos instance = mapRow(new TaskIos(), data);
                // Dropped rows leave no trace here, because mapRow logs each rejection itself.
                if (instance != null) {
                    tasks.add(instance);
                }
            }
            // If no row survives mapping, the answer is FAILURE rather than NO_DATA.
            if (!ListUtils.allNull(tasks)) {
                List<Integer> codes = new ArrayList<>();
                for (TaskIos data : tasks) {
                    // Every task is looked up, even after one has already been found missing.
                    boolean exists = TaskIosDao.getInstance().checkExists(data);
                    if (exists) {
                        codes.add(1);
                    } else {
                        codes.add(0);
                    }

                }
                // 检查 codes 是否全部都是 1
                boolean allSuccess = codes.stream()
                        .allMatch(code -> code == 1);
                // For tasks whose checks give true, false, codes is [1, 0] and the method reaches
                // the final FAILURE return; only all ones return SUCCESS.
                if (allSuccess) {
                    return ResultCodes.SUCCESS.getCode();
                }
            } else {
                return ResultCodes.FAILURE.getCode();
            }
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // Exceptions from the query or from mapping are logged and end in FAILURE.
            Log.logInfo(e, StringUtils2.decodeString(""));
        }
        return ResultCodes.FAILURE.getCode();
    }

    @Override
    protected TaskIos mapRow(TaskIos target, Tuple tuple) {
        // Each column is read with requireNonNullElse, so a NULL column counts as blank in the
        // checks that follow.
        String owner = Objects.requireNonNullElse((String) tuple.get(StringDecoder.decode(""), String.class), "");
        if (StringUtils2.isBlankString(owner, true)) {
            SettingsStore.addName(owner);
        }

        String user_name = Objects.requireNonNullElse((String) tuple.get(StringUtils2.decodeString(""), String.class), "");
        // A blank user name, or a user name with no qid in SettingsStore, ends the row early and
        // leaves target partly filled, which loadTasks ignores.
        if (StringUtils2.isBlankString(user_name, true)) {
            Log.logWarn(StringDecoder.decode(""));
            return null;
        }
        target.setUserName(user_name);
        // QID
        String qid = SettingsStore.lookupValue(user_name);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.logWarn(StringUtils2.decodeString(""));
            return null;
        }
        target.setQid(qid);
        String ios_info_key = Objects.requireNonNullElse((String) tuple.get(StringDecoder.decode(""), String.class), "");
        String application_name = Objects.requireNonNullElse((String) tuple.get(StringUtils2.decodeString(""), String.class), "");
        String file_md5 = Objects.requireNonNullElse((String) tuple.get(StringDecoder.decode(""), String.class), "");
        String file_name = Objects.requireNonNullElse((String) tuple.get(StringUtils2.decodeString(""), String.class), "");
        String file_path = Objects.requireNonNullElse((String) tuple.get(StringDecoder.decode(""), String.class), "");
        String file_size = Objects.requireNonNullElse((String) tuple.get(StringUtils2.decodeString(""), String.class), "");
        String package_name = Objects.requireNonNullElse((String) tuple.get(StringDecoder.decode(""), String.class), "");
        String submit_date = Objects.requireNonNullElse((String) tuple.get(StringUtils2.decodeString(""), String.class), "");
        String version = Objects.requireNonNullElse((String) tuple.get(StringDecoder.decode(""), String.class), "");
        // 校验必须项
        String[] checkItems = {ios_info_key, file_md5, file_name, file_path, file_size, submit_date, owner};
        if (StringUtils2.anyBlank(checkItems)) {
            Log.logWarn(StringUtils2.decodeString(""));
            return null;
        }
        // The file path has to pass both FileUtil checks, and the rejected path is included in the
        // formatted warning.
        if (!FileUtil.needsProtection(file_path) || !FileUtil.isRegularFilePath(file_path)) {
            Log.logWarnFormatted(StringDecoder.decode(""), new Object[]{file_path});
            return null;
        }
        // 设置数据...
        target.setIosInfoKey(ios_info_key);
        target.setApplicationName(application_name);
        target.setFileMd5(file_md5);
        target.setFileName(file_name);
        target.setFilePath(file_path);
        target.setFileSize(file_size);
        target.setPackageName(package_name);
        target.setSubmitDate(submit_date);
        target.setVersion(version);

        // count keeps -1 when owner is blank. A null or failed count query also gives -1, so any
        // of these rejects the row.
        int count = -1;
        if (!StringUtils2.isBlankString(owner, true)) {
            count = queryCount(owner);
        }
        if (count == -1) {
            Log.logWarn(StringUtils2.decodeString(""));
            return null;
        }
        // The owner's count becomes the task status.
        target.setTaskStatus(count);

        // 设置 taskid
        String source = "" + file_md5 + target.getQid() + submit_date;
        // The task id is the hex digest of the string built from file_md5, qid and submit_date in
        // that order, so resubmitting the same file for the same user and date gives the same id.
        String hex = Md5Util.getStringSha256Hex(source);
        target.setTaskId(hex);

        // The id is stored under the owner only once the row has passed every check.
        SettingsStore.storeIfAbsent(owner, hex);
        return target;
    }

    private static class IosTaskRepositoryHolder {
        private static final IosTaskRepositoryHolder INSTANCE = new IosTaskRepositoryHolder();

        public IosTaskRepositoryHolder() {
        }

        private IosTaskRepository getInstance() {
            return new IosTaskRepository();
        }
    }

    /**
     * Delegates to the holder's single INSTANCE, whose getInstance constructs the repository it
     * hands back.
     */
    public static IosTaskRepository getInstance() {
        return IosTaskRepositoryHolder.INSTANCE.getInstance();
    }

    @Override
    protected int queryCount(String key) {
        try {
            // A fresh manager replaces the inherited field and is committed and closed before
            // return on both paths.
            entityManager = JpaSessionManager.getInstance().createManager();
            String query = StringDecoder.decode("");
            Integer singleResult = (Integer) entityManager.createNativeQuery(query, Integer.class)
                    .setParameter(StringUtils2.decodeString(""), key).getSingleResult();
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            // A null result and an exception both return -1, which mapRow reads as a rejected row.
            if (singleResult == null) {
                return -1;
            }
            return singleResult;
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            Log.logInfo(e, StringDecoder.decode(""));
            return -1;
        }
    }

}
