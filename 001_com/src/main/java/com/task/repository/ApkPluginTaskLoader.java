/*
 * Turns the rows of one project into APK plugin tasks and saves them. loadTasks runs a native
 * query for the given project key and closes that entity manager before any row is mapped. mapRow
 * then checks each row, looks up the qid for the row's user name, reads a status through
 * queryCount, derives a task id and records it in SettingsStore. Every task that passes is written
 * with TaskApkPluginDao.updateDefault. The entityManager field is shared: loadTasks sets it, and
 * each queryCount call replaces it with a fresh manager.
 */
package com.task.repository;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.dao2.TaskApkPluginDao;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.PreferenceUtil;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ApkPluginTaskLoader extends TaskDao<TaskApkPlugin> {

    @Override
    protected int queryCount(String apkPluginInfoKey) {
        try {
            // A new manager is opened on every call and overwrites the field, so after mapping the
            // field holds the manager from the last status lookup, not the one loadTasks used.
            this.entityManager = JpaSessionManager.getInstance().createManager();
            final Query native_query = this.entityManager.createNativeQuery(PreferenceUtil.decodeString((Object) ""), Integer.class);
            native_query.setParameter(SignHarmonyInfo.decode(""), apkPluginInfoKey);
            final Integer singleResult = (Integer) native_query.getSingleResult();
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            // A null result becomes -1, the same value a failure gives, so mapRow drops the row in
            // both cases.
            return Objects.isNull(singleResult) ? -1 : singleResult;
        } catch (Exception exception) {
            // The manager is closed here too, so a failed lookup does not leave it open.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(exception, PreferenceUtil.decodeString((Object) ""));
            return -1;
        }
    }

    @Override
    public int loadTasks(EntityManager entityManager, String projectInfoKey) {
        // A caller-supplied manager is used as is, otherwise one is created; in both cases it is
        // committed and closed right after the query.
        this.entityManager = entityManager == null ? JpaSessionManager.getInstance().createManager() : entityManager;

        try {
            final String qlString = String.format(SignHarmonyInfo.decode(""), projectInfoKey);
            final Query query = this.entityManager.createNativeQuery(qlString, Tuple.class);
            List<Tuple> projects = query.getResultList();
            // Closing before the loop matters because mapRow calls queryCount, which opens its own
            // manager per row.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);

            // No rows gives Empty, unlike the case below where rows exist but every one is
            // rejected.
            if (ListUtils.allNull(projects)) {
                return ResultCodes.Empty.get();
            }

            final List<TaskApkPlugin> tasks = new ArrayList<>();

            TaskApkPlugin tempTask;
            for (final Tuple tuple : projects) {
                tempTask = mapRow(new TaskApkPlugin(), tuple);
                // mapRow returns null for any rejected row, so one bad row is skipped without
                // stopping the rest.
                if (Boolean.TRUE ==
                        Objects.isNull(tempTask)) {
                    continue;
                }
                tasks.add(tempTask);
            }

            if (Boolean.FALSE ==
                    ListUtils.allNull(tasks)) {
                final List<Integer> integers = new ArrayList<>();
                for (final TaskApkPlugin task : tasks) {
                    // Every task is written even after an earlier write fails, because results are
                    // collected rather than short-circuited; for example writes of true, false,
                    // true give [1, 0, 1] and the result is Error.
                    integers.add(TaskApkPluginDao.getInstance().updateDefault(task) ? 1 : 0);
                }
                return integers.stream().allMatch(o -> o == 1) ? ResultCodes.Ok.get() : ResultCodes.Error.get();
            }

            // Reached when rows were returned but mapRow rejected all of them.
            return ResultCodes.Error.get();
        } catch (Exception exception) {
            // This closes whatever manager the field holds at that moment, which may be one opened
            // by queryCount.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager);
            Log.exception(exception, PreferenceUtil.decodeString((Object) ""));
            return ResultCodes.Error.get();
        }
    }

    @Override
    protected TaskApkPlugin mapRow(TaskApkPlugin taskApkPlugin, Tuple tuple) {
        final String apkPluginKey = Objects.requireNonNullElse(tuple.get(SignHarmonyInfo.decode(""), String.class), "");
        // A blank key is still passed to SettingsStore.addName; the anyBlank check below then
        // rejects that row.
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(apkPluginKey, true)) {
            SettingsStore.addName(apkPluginKey);
        }

        final String userName = Objects.requireNonNullElse(tuple.get(PreferenceUtil.decodeString((Object) ""), String.class), "");
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(userName, true)) {
            Log.warn(SignHarmonyInfo.decode(""));
            return null;
        }
        taskApkPlugin.setUserName(userName);

        // The row's user name is looked up in SettingsStore, and the result becomes the qid; a row
        // with no stored value is dropped.
        final String qid = SettingsStore.lookupValue(userName);
        if (Boolean.TRUE ==
                StringUtils2.isBlankString(qid, true)) {
            Log.warn(PreferenceUtil.decodeString((Object) ""));
            return null;
        }
        taskApkPlugin.setQid(qid);

        final String apkPluginInfoKey = Objects.requireNonNullElse(tuple.get(SignHarmonyInfo.decode(""), String.class), "");
        final String fileMd5 = Objects.requireNonNullElse(tuple.get(PreferenceUtil.decodeString((Object) ""), String.class), "");
        final String fileName = Objects.requireNonNullElse(tuple.get(SignHarmonyInfo.decode(""), String.class), "");
        final String filePath = Objects.requireNonNullElse(tuple.get(PreferenceUtil.decodeString((Object) ""), String.class), "");
        final String fileSize = Objects.requireNonNullElse(tuple.get(SignHarmonyInfo.decode(""), String.class), "");
        final String packageName = Objects.requireNonNullElse(tuple.get(PreferenceUtil.decodeString((Object) ""), String.class), "");
        final String pluginName = Objects.requireNonNullElse(tuple.get(SignHarmonyInfo.decode(""), String.class), "");
        final String signMD5 = Objects.requireNonNullElse(tuple.get(PreferenceUtil.decodeString((Object) ""), String.class), "");
        final String submitDate = Objects.requireNonNullElse(tuple.get(SignHarmonyInfo.decode(""), String.class), "");
        final String version = Objects.requireNonNullElse(tuple.get(PreferenceUtil.decodeString((Object) ""), String.class), "");
        // packageName, signMD5 and version are not in this check, so they may be stored as empty
        // strings.
        if (Boolean.TRUE ==
                StringUtils2.anyBlank(apkPluginInfoKey, fileMd5, fileName, filePath, fileSize, pluginName, submitDate, apkPluginKey)) {
            Log.warn(SignHarmonyInfo.decode(""));
            return null;
        }

        // Both checks must hold for the row to be kept; if either FileUtil check fails, the path
        // is logged and the row dropped.
        if (Boolean.FALSE ==
                (FileUtil.needsProtection(filePath) && FileUtil.isRegularFilePath(filePath))) {
            Log.warnFormatted(PreferenceUtil.decodeString((Object) ""), filePath);
            return null;
        }

        taskApkPlugin.setApkPluginInfoKey(apkPluginInfoKey);
        taskApkPlugin.setFileMd5(fileMd5);
        taskApkPlugin.setFileName(fileName);
        taskApkPlugin.setFilePath(filePath);
        taskApkPlugin.setFileSize(fileSize);
        taskApkPlugin.setPackageName(packageName);
        taskApkPlugin.setPluginName(pluginName);
        taskApkPlugin.setSignMd5(signMD5);
        taskApkPlugin.setSubmitDate(submitDate);
        taskApkPlugin.setVersion(version);

        // -1 means no status could be read
        int count = -1;
        if (Boolean.FALSE ==
                StringUtils2.isBlankString(apkPluginKey, true)) {
            // Because apkPluginKey already passed the anyBlank check, this lookup always runs, and
            // -1 can only come from queryCount.
            count = queryCount(apkPluginKey);
        }
        if (count == -1) {
            Log.warn(SignHarmonyInfo.decode(""));
            return null;
        }
        taskApkPlugin.setTaskStatus(count);

        StringBuilder builder = new StringBuilder();
        // The id is the hex digest of fileMd5, qid and submitDate joined with no separator, e.g.
        // "ab" + "q1" + "2024" hashes the text "abq12024"; the same three values always give the
        // same id.
        builder.append(fileMd5).append(taskApkPlugin.getQid()).append(submitDate);
        final String stringSha256Hex = Md5Util.getStringSha256Hex(builder.toString());
        taskApkPlugin.setTaskId(stringSha256Hex);

        // The derived id is recorded under the plugin key only if SettingsStore has nothing for
        // that key yet.
        SettingsStore.storeIfAbsent(apkPluginKey, stringSha256Hex);

        return taskApkPlugin;
    }

    public static ApkPluginTaskLoader getInstance() {
        return ApkPluginTaskLoaderSingleClass
                .INSTANCE
                .getInstance();
    }
}
