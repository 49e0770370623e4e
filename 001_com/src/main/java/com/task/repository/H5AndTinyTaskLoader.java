/*
 * Loads one project's rows and turns them into H5 and tiny tasks. A single native query gives all
 * rows, and each row is sorted by its type column, which is compared without case. Rows of one
 * type go to buildTaskH5 and the other to buildTaskTiny. Both builders check the same kinds of
 * fields, read a status through queryCount, hash the file MD5, qid and submit date into a task id
 * and record it in SettingsStore. The built tasks are then written through TaskH5Dao and
 * TaskTinyDao. As in the other loader, the entityManager field is set by loadTasks and replaced by
 * every queryCount call.
 */
package com.task.repository;

import com.app.common.text.ExtraEntry;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.dao2.TaskH5Dao;
import com.qihoo.jiagu.db.dao2.TaskTinyDao;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.net.http.FileDownloader;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FilenameUtils;

public class H5AndTinyTaskLoader extends TaskDao {

    /**
     * Returns null for any row it rejects; loadTasks skips those rows.
     */
    private TaskH5 buildTaskH5(TaskH5 taskH5, Tuple tuple) {
        final String apkInfoKey = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        // A blank key is still passed to SettingsStore.addName; the anyBlank check below then
        // rejects that row.
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(apkInfoKey, true)) {
            SettingsStore.addName(apkInfoKey);
        }

        final String userName = Objects.requireNonNullElse(tuple.get("", String.class), "");
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(userName, true)) {
            Log.warn(ExtraEntry.decodeString(""));
            return null;
        }
        // The user name column is stored directly as the qid, with no SettingsStore lookup, so a
        // different user name changes the task id below.
        taskH5.setQid(userName);

        final String h5Type = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String h5InfoKey = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String h5FileMd5 = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String h5FileName = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String h5FilePath = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String h5FileSize = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String h5FileType = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String submitDate = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String apkInfo = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        // h5FileType is not in this check, because a blank value is replaced from the file path
        // further down.
        if (Boolean.TRUE ==
                StringUtils2.anyBlank(h5Type, h5InfoKey, h5FileMd5, h5FileName, h5FilePath, h5FileSize, submitDate, apkInfo, apkInfoKey)) {
            Log.warn(ExtraEntry.decodeString(""));
            return null;
        }

        taskH5.setH5Type(h5Type);
        // Both FileUtil checks must hold for the row to be kept; if either fails, the path is
        // logged and the row dropped.
        if (Boolean.FALSE ==
                (FileUtil.needsProtection(h5FilePath) &&
                        FileUtil.isRegularFilePath(h5FilePath))) {
            Log.warnFormatted(FileDownloader.decodeString(""), h5FilePath);
            return null;
        }

        taskH5.setH5InfoKey(h5InfoKey);
        taskH5.setFileMd5(h5FileMd5);
        taskH5.setFileName(h5FileName);
        taskH5.setFilePath(h5FilePath);
        taskH5.setFileSize(h5FileSize);
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(h5FileType, true)) {
            taskH5.setFileType(FilenameUtils.getExtension(h5FilePath));
        } else {
            taskH5.setFileType(h5FileType);
        }
        taskH5.setSubmitDate(submitDate);

        taskH5.setTargetName(apkInfo);

        // -1 means no status could be read
        int count = -1;
        if (Boolean.FALSE ==
                StringUtils2.isBlankString(apkInfoKey, true)) {
            // apkInfoKey already passed the anyBlank check, so this always runs, and a -1 status
            // means queryCount found no value or failed.
            count = queryCount(apkInfoKey);
        }
        if (count == -1) {
            Log.warn(ExtraEntry.decodeString(""));
            return null;
        }
        taskH5.setTaskStatus(count);

        StringBuilder builder = new StringBuilder();
        // The task id is a hex digest of file MD5, qid and submit date joined with no separator,
        // so the same upload by the same user on the same date always gives the same id.
        builder.append(h5FileMd5).append(taskH5.getQid()).append(submitDate);
        final String stringSha256Hex = Md5Util.getStringSha256Hex(builder.toString());
        taskH5.setTaskId(stringSha256Hex);

        // The derived id is recorded under the key only when SettingsStore has nothing for it yet.
        SettingsStore.storeIfAbsent(apkInfoKey, stringSha256Hex);

        return taskH5;
    }

    @Override
    public int loadTasks(EntityManager entityManager, String projectInfoKey) {
        // The passed manager is used when given, otherwise a new one is made; it is committed and
        // closed right after the query, before any builder runs.
        this.entityManager = entityManager == null ? JpaSessionManager.getInstance().createManager() : entityManager;

        try {
            final String qlString = String.format(ExtraEntry.decodeString(""), projectInfoKey);
            final Query query = this.entityManager.createNativeQuery(qlString, Tuple.class);
            List<Tuple> projects = query.getResultList();
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);

            // No rows at all gives Empty.
            if (ListUtils.allNull(projects)) {
                return ResultCodes.Empty.get();
            }

            final List<TaskH5> taskH5s = new ArrayList<>();
            final List<TaskTiny> taskTines = new ArrayList<>();

            List<Tuple> projectH5s = new ArrayList<>();
            List<Tuple> projectTiny = new ArrayList<>();

            // Rows with a blank type, or a type that matches neither constant, are dropped here
            // without any log message.
            for (final Tuple tuple : projects) {
                final String taskType = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
                if (Boolean.FALSE ==
                        StringUtils2.isBlankString(taskType, true)) {
                    if (StringUtils2.isSameIgnoreCase(taskType, ExtraEntry.decodeString(""))) {
                        projectH5s.add(tuple);
                    } else if (StringUtils2.isSameIgnoreCase(taskType, FileDownloader.decodeString(""))) {
                        projectTiny.add(tuple);
                    }
                }
            }

            // All H5 rows are built before any tiny row, and each builder may open its own manager
            // through queryCount.
            for (final Tuple tuple : projectH5s) {
                final TaskH5 taskH5 = buildTaskH5(new TaskH5(), tuple);
                if (Boolean.TRUE ==
                        Objects.isNull(taskH5)) {
                    continue;
                }
                taskH5s.add(taskH5);
            }

            for (final Tuple tuple : projectTiny) {
                final TaskTiny taskTini = buildTaskTiny(new TaskTiny(), tuple);
                if (Boolean.TRUE ==
                        Objects.isNull(taskTini)) {
                    continue;
                }
                taskTines.add(taskTini);
            }

            // Unlike the plugin loader, rows that are all rejected give Empty rather than Error.
            if (Boolean.TRUE ==
                    (ListUtils.allNull(taskH5s) && ListUtils.allNull(taskTines))) {
                return ResultCodes.Empty.get();
            }

            // Holds 1 or 0 for each write, in order: all H5 results first, then all tiny results.
            final List<Integer> integers = new ArrayList<>();

            if (Boolean.FALSE ==
                    ListUtils.allNull(taskH5s)) {
                for (final TaskH5 taskH5 : taskH5s) {
                    integers.add(TaskH5Dao.getInstance().updateDefault(taskH5) ? 1 : 0);
                }
            }
            if (Boolean.FALSE ==
                    ListUtils.allNull(taskTines)) {
                for (final TaskTiny taskTiny : taskTines) {
                    integers.add(TaskTinyDao.getInstance().updateDefault(taskTiny) ? 1 : 0);
                }
            }
            // Every write is attempted, and only all 1s give Ok; for example two H5 writes [1, 1]
            // and one tiny write [0] give Error. The list is never empty here, because at least
            // one task list had an entry.
            return integers.stream().allMatch(o -> o == 1) ? ResultCodes.Ok.get() : ResultCodes.Error.get();
        } catch (Exception exception) {
            // This closes whatever manager the field holds at that moment, which may be one opened
            // by queryCount.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(exception, ExtraEntry.decodeString(""));
            return ResultCodes.Error.get();
        }
    }

    /**
     * Same steps as buildTaskH5, but it fills a TaskTiny and uses the tiny columns for type, key
     * and file fields.
     */
    private TaskTiny buildTaskTiny(TaskTiny taskTiny, Tuple tuple) {
        final String apkInfoKey = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(apkInfoKey, true)) {
            SettingsStore.addName(apkInfoKey);
        }

        final String userName = Objects.requireNonNullElse(tuple.get("", String.class), "");
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(userName, true)) {
            Log.warn(ExtraEntry.decodeString(""));
            return null;
        }
        // As in buildTaskH5, the user name is stored directly as the qid.
        taskTiny.setQid(userName);

        final String tinyType = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String tinyInfoKey = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String tinyFileMd5 = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String tinyFileName = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String tinyFilePath = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String tinyFileSize = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String tinyFileType = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        final String submitDate = Objects.requireNonNullElse(tuple.get(ExtraEntry.decodeString(""), String.class), "");
        final String apkInfo = Objects.requireNonNullElse(tuple.get(FileDownloader.decodeString(""), String.class), "");
        if (Boolean.TRUE ==
                StringUtils2.anyBlank(tinyType, tinyInfoKey, tinyFileMd5, tinyFileName, tinyFilePath, tinyFileSize, submitDate, apkInfo, apkInfoKey)) {
            Log.warn(ExtraEntry.decodeString(""));
            return null;
        }

        taskTiny.setTinyType(tinyType);
        // Both FileUtil checks must pass; a failing path is logged and the row dropped.
        if (Boolean.FALSE ==
                (FileUtil.needsProtection(tinyFilePath) && FileUtil.isRegularFilePath(tinyFilePath))) {
            Log.warnFormatted(FileDownloader.decodeString(""), tinyFilePath);
            return null;
        }

        taskTiny.setTinyInfoKey(tinyInfoKey);
        taskTiny.setFileMd5(tinyFileMd5);
        taskTiny.setFileName(tinyFileName);
        taskTiny.setFilePath(tinyFilePath);
        taskTiny.setFileSize(tinyFileSize);
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(tinyFileType, true)) {
            taskTiny.setFileType(FilenameUtils.getExtension(tinyFilePath));
        } else {
            taskTiny.setFileType(tinyFileType);
        }
        taskTiny.setSubmitDate(submitDate);
        taskTiny.setTargetName(apkInfo);

        // -1 means no status could be read
        int count = -1;
        if (Boolean.FALSE ==
                StringUtils2.isBlankString(apkInfoKey, true)) {
            // This always runs, because apkInfoKey already passed the anyBlank check.
            count = queryCount(apkInfoKey);
        }
        if (count == -1) {
            Log.warn(ExtraEntry.decodeString(""));
            return null;
        }
        taskTiny.setTaskStatus(count);

        StringBuilder builder = new StringBuilder();
        // Gives the same id scheme as for H5 rows, so an H5 row and a tiny row with equal MD5, qid
        // and date get equal ids.
        builder.append(tinyFileMd5).append(taskTiny.getQid()).append(submitDate);
        final String stringSha256Hex = Md5Util.getStringSha256Hex(builder.toString());
        taskTiny.setTaskId(stringSha256Hex);

        // The id is stored under apkInfoKey only if SettingsStore has no entry for it yet.
        SettingsStore.storeIfAbsent(apkInfoKey, stringSha256Hex);

        return taskTiny;
    }

    public static H5AndTinyTaskLoader getInstance() {
        return H5AndTinyTaskLoaderSingleClass
                .INSTANCE
                .getInstance();
    }

    @Override
    protected int queryCount(String apkInfoKey) {
        try {
            this.entityManager = JpaSessionManager.getInstance().createManager();
            final Query native_query = this.entityManager.createNativeQuery(FileDownloader.decodeString(""), Integer.class);
            native_query.setParameter(ExtraEntry.decodeString(""), apkInfoKey);
            final Integer singleResult = (Integer) native_query.getSingleResult();
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            // A null result, like an exception, comes back as -1, and the builders treat -1 as
            // "drop this row".
            return Objects.isNull(singleResult) ? -1 : singleResult;
        } catch (Exception exception) {
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(exception, FileDownloader.decodeString(""));
            return -1;
        }
    }
}
