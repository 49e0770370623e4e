/*
 * Loads a user's AAB task rows with a native query, turns each row into a TaskAab, and returns a
 * ResultCodes value saying whether every mapped task is already known to AabTaskService. loadTasks
 * runs the query and calls mapRow for each row. mapRow in turn calls queryCount, so every row that
 * reaches the status step costs a second query. Every query stores its manager in the inherited
 * entityManager field and hands it to JpaSessionManager.commitAndClose. mapRow also reads the qid
 * from SettingsStore and passes the computed task id back to it. One shared instance is served
 * through a lazy holder class.
 */
package com.task.repository;

import com.ixlanix.core.verify.SigningBlockVerifier;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.AabTaskService;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Fills in the three hooks of the generic TaskDao with TaskAab. The base versions only return 0 or
 * null.
 */
public class AabTaskDao extends TaskDao<TaskAab> {

    /**
     * 创建AabTaskDao单例
     */
    private static class InstanceHolder {
        /**
         * The instance is built when InstanceHolder is first initialised, which happens on the
         * first getInstance call. JVM class initialisation runs this once.
         */
        private static final AabTaskDao INSTANCE = new AabTaskDao();

        private InstanceHolder(){}

        public static AabTaskDao getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 通过内部类的方式创建TaskDao
     * @return AabTaskDao
     */
    public static AabTaskDao getInstance() {
        // Every caller gets the same object, so all of them share the one entityManager field.
        return AabTaskDao.InstanceHolder.getInstance();
    }

    /* 01 根据 userName 查询任务状态，失败时返回 -1 */
    @Override
    protected int queryCount(String userName) {
        try {
            // A fresh manager is opened for each count and replaces whatever loadTasks put in the
            // shared field.
            entityManager = JpaSessionManager.getInstance().createManager();
            String sql = SigningBlockVerifier.decodeString("");
            // A single named parameter is bound to userName, and one Integer is expected.
            // getSingleResult throws when the query yields no row or several rows, and the catch
            // below turns that into -1.
            Integer taskCount = (Integer) entityManager.createNativeQuery(sql, Integer.class)
                    .setParameter(UploadTask.reverseXorString((Object) ""), userName)
                    .getSingleResult();
            // The manager is closed before the null check, so it is released on both return paths.
            JpaSessionManager.getInstance().commitAndClose(entityManager);

            if (taskCount == null) {
                return -1;
            } else {
                return taskCount;
            }

        } catch (Exception e) {
            // Any failure commits and closes here, then falls through to the -1 sentinel that
            // mapRow treats as "no status".
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            Log.exception(e, SigningBlockVerifier.decodeString(""));
        }
        return -1;
    }

    /* 02 Tuple row 映射到 TaskAab 对象上 */
    @Override
    protected TaskAab mapRow(TaskAab taskInfo, Tuple row) {

        /* 请检查用户名是否存在*/
        String userName = Objects.requireNonNullElse(row.get(SigningBlockVerifier.decodeString(""), String.class), "");
        if (StringUtils2.isBlankString(userName, true)) {
            SettingsStore.addName(userName);
        }

        /* 检查任务用户名及其 qid (用户id) 是否存在 */
        String taskUserName = Objects.requireNonNullElse(row.get(UploadTask.reverseXorString((Object) ""), String.class), "");
        // A blank task user name rejects the row before any field of taskInfo is set.
        if (StringUtils2.isBlankString(taskUserName, true)) {
            Log.warn(SigningBlockVerifier.decodeString(""));
            return null;
        } else {
            taskInfo.setUserName(taskUserName);
            // 根据任务用户名查找 qid
            String qid = SettingsStore.lookupValue(taskUserName);
            if (StringUtils2.isBlankString(qid, true)) {
                Log.warn(UploadTask.reverseXorString((Object) ""));
                return null;
            }
            taskInfo.setQid(qid);
        }

        /* 取出 Tuple row 中的数据 */
        final String aabInfoKey = Objects.requireNonNullElse(row.get(SigningBlockVerifier.decodeString(""), String.class), "");
        // Each column is read as a String, and null becomes "". This lets the later checks test
        // only for blank.
        final String fileMd5 = Objects.requireNonNullElse(row.get(UploadTask.reverseXorString((Object) ""), String.class), "");
        final String fileName = Objects.requireNonNullElse(row.get(SigningBlockVerifier.decodeString(""), String.class), "");
        final String filePath = Objects.requireNonNullElse(row.get(UploadTask.reverseXorString((Object) ""), String.class), "");
        final String fileSize = Objects.requireNonNullElse(row.get(SigningBlockVerifier.decodeString(""), String.class), "");
        final String packageName = Objects.requireNonNullElse(row.get(UploadTask.reverseXorString((Object) ""), String.class), "");
        final String signMd5 = Objects.requireNonNullElse(row.get(SigningBlockVerifier.decodeString(""), String.class), "");
        final String submitDate = Objects.requireNonNullElse(row.get(UploadTask.reverseXorString((Object) ""), String.class), "");
        final String version = Objects.requireNonNullElse(row.get(SigningBlockVerifier.decodeString(""), String.class), "");

        /* 检查 aabInfoKey、fileMd5、fileName、filePath、fileSize、submitDate、userName */
        String[] valueChecks = {aabInfoKey, fileMd5, fileName, filePath, fileSize, submitDate, userName};
        // packageName, signMd5 and version are not checked, so a returned task may carry them
        // empty.
        if (StringUtils2.anyBlank(valueChecks)) {
            Log.warn(UploadTask.reverseXorString((Object) ""));
            return null;
        }

        /* 检查文件路径 */
        if (FileUtil.needsProtection(filePath) && FileUtil.isRegularFilePath(filePath)) {
            taskInfo.setAabInfoKey(aabInfoKey);
            taskInfo.setFileMd5(fileMd5);
            taskInfo.setFileName(fileName);
            taskInfo.setFilePath(filePath);
            taskInfo.setFileSize(fileSize);
            taskInfo.setPackageName(packageName);
            taskInfo.setSignMd5(signMd5);
            taskInfo.setSubmitDate(submitDate);
            taskInfo.setVersion(version);

            /* 设置任务状态 */
            int taskStatus = -1;
            if (!StringUtils2.isBlankString(userName, true)) {
                // This runs a second query and overwrites the shared entityManager.
                taskStatus = queryCount(userName);
            }
            // A blank userName and a failed count both end here, with -1.
            if (taskStatus == -1) {
                Log.warn(UploadTask.reverseXorString((Object) ""));
                return null;
            } else {
                taskInfo.setTaskStatus(taskStatus);
            }

            /* 由 fileMd5、qid 和 submitDate 生成任务id */
            String uniqueTaskId = Md5Util.getStringSha256Hex("" + fileMd5 + taskInfo.getQid() + submitDate);
            taskInfo.setTaskId(uniqueTaskId);

            /* 记录用户的任务id */
            SettingsStore.storeIfAbsent(userName, uniqueTaskId);
            return taskInfo;
        } else {
            Log.warnFormatted(SigningBlockVerifier.decodeString(""), filePath);
            return null;
        }
    }

    /* 03 根据 userName 读取 AAB 任务 */
    @Override
    public int loadTasks(EntityManager entityManager, String userName) {

        // A caller's manager is used as given, and null makes a new one. Either way it goes to
        // commitAndClose once the query returns.
        this.entityManager = (entityManager == null) ? JpaSessionManager.getInstance().createManager() : entityManager;
        try {
            // The user name is formatted into the query text, whereas queryCount binds it as a
            // parameter.
            String sql = String.format(SigningBlockVerifier.decodeString(""), userName);
            List<Tuple> taskRows = this.entityManager.createNativeQuery(sql, Tuple.class).getResultList();
            // The manager is closed before mapping, because each mapRow call opens its own manager
            // through queryCount.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);

            /* 查询后的结果集为空 */
            if (ListUtils.allNull(taskRows)) {
                return ResultCodes.EMPTY.getCode();
            } else {

                /* 结果集不为空，逐行映射为 TaskAab */
                List<TaskAab> taskAabList = new ArrayList<>();
                for (Tuple taskRow : taskRows) {
                    TaskAab taskAab = mapRow(new TaskAab(), taskRow);
                    // Rows that mapRow rejects are skipped, so one bad row does not by itself fail
                    // the load.
                    if (taskAab != null) {
                        taskAabList.add(taskAab);
                    }
                }
                if (ListUtils.allNull(taskAabList)) {
                    // The result is FAILED when rows came back but none of them mapped.
                    return ResultCodes.FAILED.getCode();
                } else {
                    List<Integer> aabTaskExistsList = new ArrayList<>();
                    for (TaskAab taskAab : taskAabList) {
                        // Each mapped task is checked on its own through existsAab and recorded as
                        // 1 if it exists, 0 if not.
                        aabTaskExistsList.add(AabTaskService.getInstance().existsAab(taskAab) ? 1 : 0);
                    }
                    // For example, with 3 rows of which 2 map, both must exist to give
                    // ALL_MATCHED. The rejected row is not counted. If one mapped task is missing,
                    // the result is FAILED.
                    if (aabTaskExistsList.stream().allMatch(s -> (s == 1))) {
                        return ResultCodes.ALL_MATCHED.getCode();
                    } else {
                        return ResultCodes.FAILED.getCode();
                    }
                }
            }
        } catch (Exception e) {
            // Errors from the query, the mapping or the service all end here. The manager is
            // closed, and the method returns FAILED below.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(e, UploadTask.reverseXorString((Object) ""));
        }
        return ResultCodes.FAILED.getCode();
    }


}
