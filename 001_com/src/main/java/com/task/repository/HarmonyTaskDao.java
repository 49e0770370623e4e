/*
 * Reads a user's Harmony task rows through a native query, maps each row onto a TaskHarmony, and
 * reports through ResultCodes whether HarmonyTaskService already knows every mapped task. The
 * query text and column names come from LogH5.xorDecode and DownloadTask.reverseXorString. Control
 * flows from loadTasks into mapRow per row, and from mapRow into queryCount for the status. Each
 * of these queries replaces the inherited entityManager field and closes it through
 * JpaSessionManager. mapRow reads the qid from SettingsStore and hands the new task id back to it.
 * A single instance is exposed through a holder class.
 */
package com.task.repository;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.db.entity.LogH5;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.task2.DownloadTask;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Specialises TaskDao for TaskHarmony by overriding the count, row-mapping and loading hooks,
 * whose base versions return 0 or null.
 */
public class HarmonyTaskDao extends TaskDao<TaskHarmony> {

    /**
     * 创建HarmonyTaskDao单例
     */
    private static class InstanceHolder {
        /**
         * JVM class initialisation creates this object once, on the first getInstance call.
         */
        private static final HarmonyTaskDao INSTANCE = new HarmonyTaskDao();

        private InstanceHolder(){}

        public static HarmonyTaskDao getInstance() {
            return HarmonyTaskDao.InstanceHolder.INSTANCE;
        }
    }

    /**
     * 通过内部类的方式创建TaskDao
     * @return HarmonyTaskDao
     */
    public static HarmonyTaskDao getInstance() {
        // All callers share this object and therefore its entityManager field.
        return HarmonyTaskDao.InstanceHolder.getInstance();
    }

    /* 01 根据 userName 查询任务状态，失败时返回 -1 */
    @Override
    protected int queryCount(String userName) {
        try {
            // The count opens its own manager and discards the reference loadTasks had stored.
            entityManager = JpaSessionManager.getInstance().createManager();
            String sql = LogH5.xorDecode("");
            // userName is bound as the only named parameter. A missing or repeated result makes
            // getSingleResult throw, which leads to -1.
            Integer taskCount = (Integer) entityManager.createNativeQuery(sql, Integer.class)
                    .setParameter(DownloadTask.reverseXorString((Object) ""), userName)
                    .getSingleResult();
            // The manager is released before the result is inspected, so a null count still closes
            // it.
            JpaSessionManager.getInstance().commitAndClose(entityManager);

            if (taskCount == null) {
                return -1;
            } else {
                return taskCount;
            }

        } catch (Exception e) {
            // Exceptions are logged after commitAndClose, and control reaches the -1 sentinel that
            // mapRow reads as failure.
            JpaSessionManager.getInstance().commitAndClose(entityManager);
            Log.exception(e, LogH5.xorDecode(""));
        }
        return -1;
    }

    /* 02 Tuple row 映射到 TaskHarmony 对象上 */
    @Override
    protected TaskHarmony mapRow(TaskHarmony taskInfo, Tuple row) {

        /* 请检查用户名是否存在*/
        String userName = Objects.requireNonNullElse(row.get(LogH5.xorDecode(""), String.class), "");
        if (StringUtils2.isBlankString(userName, true)) {
            SettingsStore.addName(userName);
        }

        /* 检查任务用户名及其 qid (用户id) 是否存在 */
        String taskUserName = Objects.requireNonNullElse(row.get(DownloadTask.reverseXorString((Object) ""), String.class), "");
        // Without a task user name the row yields null, and taskInfo stays untouched.
        if (StringUtils2.isBlankString(taskUserName, true)) {
            Log.warn(LogH5.xorDecode(""));
            return null;
        } else {
            taskInfo.setUserName(taskUserName);
            // 根据任务用户名查找 qid
            String qid = SettingsStore.lookupValue(taskUserName);
            if (StringUtils2.isBlankString(qid, true)) {
                Log.warn(DownloadTask.reverseXorString((Object) ""));
                return null;
            }
            taskInfo.setQid(qid);
        }

        /* 取出 Tuple row 中的数据 */
        final String harmonyInfoKey = Objects.requireNonNullElse(row.get(LogH5.xorDecode(""), String.class), "");
        // null columns become "", so blank tests alone cover both missing and empty values.
        final String fileMd5 = Objects.requireNonNullElse(row.get(DownloadTask.reverseXorString((Object) ""), String.class), "");
        final String fileName = Objects.requireNonNullElse(row.get(LogH5.xorDecode(""), String.class), "");
        final String filePath = Objects.requireNonNullElse(row.get(DownloadTask.reverseXorString((Object) ""), String.class), "");
        final String fileSize = Objects.requireNonNullElse(row.get(LogH5.xorDecode(""), String.class), "");
        final String packageName = Objects.requireNonNullElse(row.get(DownloadTask.reverseXorString((Object) ""), String.class), "");
        final String signMd5 = Objects.requireNonNullElse(row.get(LogH5.xorDecode(""), String.class), "");
        final String submitDate = Objects.requireNonNullElse(row.get(DownloadTask.reverseXorString((Object) ""), String.class), "");
        final String version = Objects.requireNonNullElse(row.get(LogH5.xorDecode(""), String.class), "");

        /* 检查 harmonyInfoKey、fileMd5、fileName、filePath、fileSize、submitDate、userName */

        String[] valueChecks = {harmonyInfoKey, fileMd5, fileName, filePath, fileSize, submitDate, userName};
        // Only seven values are required. packageName, signMd5 and version may pass through empty.
        if (StringUtils2.anyBlank(valueChecks)) {
            Log.warn(DownloadTask.reverseXorString((Object) ""));
            return null;
        }

        /* 检查文件路径 */
        if (FileUtil.needsProtection(filePath) && FileUtil.isRegularFilePath(filePath)) {
            taskInfo.setHarmonyInfoKey(harmonyInfoKey);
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
                // This is a second database round trip per row, and it replaces the shared
                // manager.
                taskStatus = queryCount(userName);
            }
            // The -1 sentinel covers both a blank userName, where no query runs, and a failed
            // count.
            if (taskStatus == -1) {
                Log.warn(DownloadTask.reverseXorString((Object) ""));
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
            Log.warnFormatted(LogH5.xorDecode(""), filePath);
            return null;
        }
    }

    /* 03 根据 userName 读取 Harmony 任务 */
    @Override
    public int loadTasks(EntityManager entityManager, String userName) {
        // A null argument means a new manager is created. A supplied one is used and then passed
        // to commitAndClose after the query.
        this.entityManager = (entityManager == null) ? JpaSessionManager.getInstance().createManager() : entityManager;
        try {
            // userName goes into the query text through String.format rather than as a bound
            // parameter.
            String sql = String.format(LogH5.xorDecode(""), userName);
            List<Tuple> taskRows = this.entityManager.createNativeQuery(sql, Tuple.class).getResultList();
            // The manager is closed before mapping because queryCount opens another one per row.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);

            /* 查询后的结果集为空 */
            if (ListUtils.allNull(taskRows)) {
                return ResultCodes.EMPTY.getCode();
            } else {

                /* 结果集不为空，逐行映射为 TaskHarmony */
                List<TaskHarmony> taskHarmonyList = new ArrayList<>();
                for (Tuple taskRow : taskRows) {
                    TaskHarmony taskHarmony = mapRow(new TaskHarmony(), taskRow);
                    // A null from mapRow drops just that row.
                    if (taskHarmony != null) {
                        taskHarmonyList.add(taskHarmony);
                    }
                }
                if (ListUtils.allNull(taskHarmonyList)) {
                    // The result is FAILED if rows existed but none mapped.
                    return ResultCodes.FAILED.getCode();
                } else {

                    /* 检查每个任务是否都已存在 */
                    List<Integer> aabTaskExistsList = new ArrayList<>();
                    for (TaskHarmony taskHarmony : taskHarmonyList) {
                        // The 1/0 flags come from HarmonyTaskService.existsByTask, one flag per
                        // mapped task.
                        aabTaskExistsList.add(HarmonyTaskService.getInstance().existsByTask(taskHarmony) ? 1 : 0);
                    }
                    // ALL_MATCHED requires every flag to be 1. For example, flags 1, 1, 0 give
                    // FAILED, while unmapped rows are ignored.
                    if (aabTaskExistsList.stream().allMatch(s -> (s == 1))) {
                        return ResultCodes.ALL_MATCHED.getCode();
                    } else {
                        return ResultCodes.FAILED.getCode();
                    }
                }
            }
        } catch (Exception e) {
            // Failures anywhere in the load close the manager, and the method returns FAILED.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(e, DownloadTask.reverseXorString((Object) ""));
        }
        return ResultCodes.FAILED.getCode();
    }
}
