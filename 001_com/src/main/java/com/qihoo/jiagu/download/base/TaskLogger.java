/*
 * Records a task outcome for one of several product types. It can update the task's status row,
 * and it always builds and stores a timestamped log row, both through the same JPA EntityManager.
 * Every public instance method leads into saveTaskLog. They differ only in whether a custom
 * message is passed, which two booleans are set, and whether the caller supplies a manager. With
 * no manager supplied, saveTaskLog opens one from the JpaSessionManager singleton and commits and
 * closes it itself; a supplied manager is left for the caller to commit. Two static string
 * helpers, decode and decrypt, sit outside the logging path.
 */
package com.qihoo.jiagu.download.base;

import com.common.util.text.MessageCatalog;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.config.Described;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.AabTaskService;
import com.qihoo.jiagu.db.dao2.ApkTaskService;
import com.qihoo.jiagu.db.dao2.HarmonyTaskService;
import com.qihoo.jiagu.db.dao2.LogAabDao;
import com.qihoo.jiagu.db.dao2.LogAndroidSdkDao;
import com.qihoo.jiagu.db.dao2.LogApkPluginDao;
import com.qihoo.jiagu.db.dao2.LogApkService;
import com.qihoo.jiagu.db.dao2.LogH5Dao;
import com.qihoo.jiagu.db.dao2.LogHarmonyNextDao;
import com.qihoo.jiagu.db.dao2.LogHarmonyService;
import com.qihoo.jiagu.db.dao2.LogIosDao;
import com.qihoo.jiagu.db.dao2.LogTinyService;
import com.qihoo.jiagu.db.dao2.TaskAndroidSdkRepository;
import com.qihoo.jiagu.db.dao2.TaskApkPluginDao;
import com.qihoo.jiagu.db.dao2.TaskH5Dao;
import com.qihoo.jiagu.db.dao2.TaskHarmonyNextService;
import com.qihoo.jiagu.db.dao2.TaskIosDao;
import com.qihoo.jiagu.db.dao2.TaskTinyDao;
import com.qihoo.jiagu.db.entity.LogAab;
import com.qihoo.jiagu.db.entity.LogAndroidSdk;
import com.qihoo.jiagu.db.entity.LogApk;
import com.qihoo.jiagu.db.entity.LogApkPlugin;
import com.qihoo.jiagu.db.entity.LogH5;
import com.qihoo.jiagu.db.entity.LogHarmony;
import com.qihoo.jiagu.db.entity.LogHarmonyNext;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.db.entity.TaskApk;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.db.entity.TaskH5;
import com.qihoo.jiagu.db.entity.TaskHarmony;
import com.qihoo.jiagu.db.entity.TaskHarmonyNext;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.db.entity.TaskTiny;
import com.qihoo.jiagu.util.DateUtils;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

/**
 * Declares no fields, so instances keep no state between calls; everything shared comes from the
 * singletons and AppState that saveTaskLog reads on each call.
 */
public class TaskLogger {

    public TaskLogger() {
    }

    /**
     * Keeps the caller's custom message and passes a null manager, so saveTaskLog opens and
     * commits its own. Both booleans end up false, so each branch takes its second DAO call.
     */
    public void logWithTag(String taskId, ProductType productType, Described errorDescriptor, String customMessage) {
        logWithTagAndManagerDefault(taskId, productType, errorDescriptor, customMessage, null);
    }

    /**
     * Follows the same route as logWithTag but with an empty custom message, so the log text falls
     * back to the descriptor's own text when a descriptor is given.
     */
    public void logDefault(String taskId, ProductType productType, Described errorDescriptor) {
        logWithManagerDefault(taskId, productType, errorDescriptor, (EntityManager) null);
    }

    /**
     * Passes a null manager and an empty message through logWithManager; the first boolean is true
     * and needClose stays false.
     */
    public void logPlain(String taskId, ProductType productType, Described errorDescriptor) {
        logWithManager(taskId, productType, errorDescriptor, null);
    }

    /**
     * Uses the caller's manager when one is given; since nothing is opened here, nothing is
     * committed here, so the caller must commit for the rows to persist.
     */
    public void logWithManager(String taskId, ProductType productType, Described errorDescriptor, EntityManager manager) {
        saveTaskLog(taskId, productType, errorDescriptor, "", true, false, manager);
    }

    /**
     * The only no-message entry point that sets needClose to true, which selects the first of the
     * two DAO calls in each product branch.
     */
    public void logWithManagerFlagged(String taskId, ProductType productType, Described errorDescriptor, EntityManager manager) {
        saveTaskLog(taskId, productType, errorDescriptor, "", false, true, manager);
    }

    /**
     * Both booleans are false and the message is empty; logDefault arrives here with a null
     * manager.
     */
    public void logWithManagerDefault(String taskId, ProductType productType, Described errorDescriptor, EntityManager manager) {
        saveTaskLog(taskId, productType, errorDescriptor, "", false, false, manager);
    }


    /**
     * 日志需要直接入库不需要打印
     *
     * @param errorDescriptor p1 int code, p2 String message
     */
    private void saveTaskLog(String taskId,
                             ProductType productType,
                             Described errorDescriptor,
                             String customMessage,
                             boolean beginTransaction,
                             boolean needClose,
                             EntityManager manager) {
        // Fetched before the null check so that the same instance both opens a local manager and
        // later commits it.
        JpaSessionManager sessionManager = JpaSessionManager.getInstance();


        // Marks whether this call owns the manager; a caller-supplied manager must stay open so
        // the caller's other work shares its unit of work.
        boolean createdLocalManager = false;
        if (manager == null) {
            createdLocalManager = true;
            manager = sessionManager.beginManager();


        }


        // With a descriptor, the status is its code, and a blank custom message is replaced by its
        // text. For example, an empty customMessage and a descriptor with code 5 and text
        // "timeout" give taskStatus 5 and displayMessage "timeout". With no descriptor, taskStatus
        // stays 0 and is never written, because every branch skips the status update in that case.
        int taskStatus = 0;
        String displayMessage = customMessage;
        if (errorDescriptor != null){
            taskStatus = errorDescriptor.getCode();
            if (StringUtils2.isBlank(displayMessage)) displayMessage = errorDescriptor.getText();
        }

        // A null productType throws NullPointerException here, before any status or log row is
        // built.
        switch (productType) {
            // Each case does the same two steps. If a descriptor exists, it writes a fresh task
            // entity holding only taskId, the status and AppState.getLastPackage() as qid. It then
            // builds a log row and stores it. Only the DAO classes and the methods called differ
            // between products.
            case ANDROID_SDK:
                if (errorDescriptor != null) {
                    TaskAndroidSdk android = new TaskAndroidSdk();
                    android.setTaskId(taskId);
                    android.setTaskStatus(taskStatus);
                    android.setQid(AppState.getLastPackage());
                    TaskAndroidSdkRepository.getInstance().updateSdkTaskStatus(android, manager);
                }


                LogAndroidSdk logAndroidSdk;
                // A non-blank message selects the MessageCatalog template, formatted with three
                // arguments: timestamp, message and descriptor. Otherwise the UserRegistrationInfo
                // template gets only the timestamp and descriptor. Both templates are looked up on
                // every call.
                if (!StringUtils2.isBlank(displayMessage)) {
                    logAndroidSdk = new LogAndroidSdk(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else {
                    logAndroidSdk = new LogAndroidSdk(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());

                }


                // needClose true calls saveLog and false calls updateLog, both on whichever
                // manager was resolved above.
                if (needClose)
                    LogAndroidSdkDao.getInstance().saveLog(logAndroidSdk, manager);
                else
                    LogAndroidSdkDao.getInstance().updateLog(logAndroidSdk, manager);

                break;
            // Has the same shape as ANDROID_SDK: TaskTinyDao.update writes the status, and
            // LogTinyService persists the log when needClose is true and updates it otherwise.
            case TINY:

                if (errorDescriptor != null) {
                    TaskTiny tiny = new TaskTiny();
                    tiny.setTaskId(taskId);
                    tiny.setTaskStatus(taskStatus);
                    tiny.setQid(AppState.getLastPackage());
                    TaskTinyDao.getInstance().update(tiny, manager);
                }

                LogTiny logTiny;
                if (!StringUtils2.isBlank(displayMessage)) {
                    logTiny = new LogTiny(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logTiny = new LogTiny(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                if (needClose)
                    LogTinyService.getInstance().persistLogTiny(logTiny, manager);
                else
                    LogTinyService.getInstance().updateLogTiny(logTiny, manager);

                break;
            // Follows the common pattern; the format calls are written on one line but take the
            // same arguments as in the other branches.
            case H5:
                if (errorDescriptor != null) {
                    TaskH5 h5 = new TaskH5();
                    h5.setTaskId(taskId);
                    h5.setTaskStatus(taskStatus);
                    h5.setQid(AppState.getLastPackage());
                    TaskH5Dao.getInstance().update(h5, manager);
                }

                LogH5 logH5;
                if (!StringUtils2.isBlank(displayMessage)) {
                    logH5 = new LogH5(taskId, String.format(MessageCatalog.getMessage(""), DateUtils.formatNow(), displayMessage, errorDescriptor), AppState.getLastPackage());
                } else
                    logH5 = new LogH5(taskId, String.format(UserRegistrationInfo.resolveText(""), DateUtils.formatNow(), errorDescriptor), AppState.getLastPackage());


                if (needClose)
                    LogH5Dao.getInstance().saveLog(logH5, manager);
                else
                    LogH5Dao.getInstance().updateLog(logH5, manager);

                break;
            // The status entity goes to TaskIosDao.saveNew rather than an update call; the log row
            // still chooses saveLog or updateLog by needClose.
            case IOS:
                if (errorDescriptor != null) {
                    TaskIos ios = new TaskIos();
                    ios.setTaskId(taskId);
                    ios.setTaskStatus(taskStatus);
                    ios.setQid(AppState.getLastPackage());
                    TaskIosDao.getInstance().saveNew(ios, manager);
                }

                LogIos logIos;
                if (!StringUtils2.isBlank(displayMessage)) {
                    logIos = new LogIos(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logIos = new LogIos(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                if (needClose)
                    LogIosDao.getInstance().saveLog(logIos, manager);
                else
                    LogIosDao.getInstance().updateLog(logIos, manager);

                break;
            // The status entity is passed to ApkTaskService.existsApk with the same manager.
            case APK:
                if (errorDescriptor != null) {
                    TaskApk taskApk = new TaskApk();
                    taskApk.setTaskId(taskId);
                    taskApk.setTaskStatus(taskStatus);
                    taskApk.setQid(AppState.getLastPackage());
                    ApkTaskService.getInstance().existsApk(taskApk, manager);
                }

                LogApk logApk;
                if (!StringUtils2.isBlank(displayMessage)) {
                    logApk = new LogApk(taskId, String.format(MessageCatalog.getMessage(""),

                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logApk = new LogApk(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                // In this branch needClose true calls updateLogApk and false calls persistLogApk,
                // the opposite pairing to the ANDROID_SDK branch.
                if (needClose)
                    LogApkService.getInstance().updateLogApk(logApk, manager);
                else
                    LogApkService.getInstance().persistLogApk(logApk, manager);

                break;
            // AAB status goes through AabTaskService.existsAab; the log row follows the
            // saveLog/updateLog split on needClose.
            case AAB:
                if (errorDescriptor != null) {
                    TaskAab taskAab = new TaskAab();
                    taskAab.setTaskId(taskId);
                    taskAab.setTaskStatus(taskStatus);
                    taskAab.setQid(AppState.getLastPackage());
                    AabTaskService.getInstance().existsAab(taskAab, manager);
                }

                LogAab logAab;
                if (!StringUtils2.isBlank(displayMessage)) {
                    logAab = new LogAab(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logAab = new LogAab(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                if (needClose)
                    LogAabDao.getInstance().saveLog(logAab, manager);
                else
                    LogAabDao.getInstance().updateLog(logAab, manager);

                break;
            // Status is written through TaskApkPluginDao.update.
            case APK_PLUGIN:

                if (errorDescriptor != null) {
                    TaskApkPlugin taskApkPlugin = new TaskApkPlugin();
                    taskApkPlugin.setTaskId(taskId);
                    taskApkPlugin.setTaskStatus(taskStatus);
                    taskApkPlugin.setQid(AppState.getLastPackage());
                    TaskApkPluginDao.getInstance().update(taskApkPlugin, manager);
                }

                LogApkPlugin logApkPlugin;

                if (!StringUtils2.isBlank(displayMessage)) {
                    logApkPlugin = new LogApkPlugin(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logApkPlugin = new LogApkPlugin(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                // needClose true calls save; false calls exists on the same log row.
                if (needClose) {
                    LogApkPluginDao.getInstance().save(logApkPlugin, manager);

                } else {
                    LogApkPluginDao.getInstance().exists(logApkPlugin, manager);

                }
                break;
            // HarmonyTaskService.isMatched receives the status entity; LogHarmonyService then
            // saves or updates the log according to needClose.
            case HARMONY:               // 任务信息更新

                if (errorDescriptor != null) {
                    TaskHarmony taskHarmony = new TaskHarmony();
                    taskHarmony.setTaskId(taskId);
                    taskHarmony.setTaskStatus(taskStatus);
                    taskHarmony.setQid(AppState.getLastPackage());
                    HarmonyTaskService.getInstance().isMatched(taskHarmony, manager);
                }

                LogHarmony logHarmony;

                if (!StringUtils2.isBlank(displayMessage)) {
                    logHarmony = new LogHarmony(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logHarmony = new LogHarmony(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                if (needClose) {
                    LogHarmonyService.getInstance().saveLog(logHarmony, manager);

                } else {

                    LogHarmonyService.getInstance().updateLog(logHarmony, manager);
                }
                break;
            // TaskHarmonyNextService.updateTaskNext receives the status entity when a descriptor
            // is present.
            case HARMONY_NEXT:              // 任务信息更新
                if (errorDescriptor != null) {
                    TaskHarmonyNext taskHarmonyNext = new TaskHarmonyNext();
                    taskHarmonyNext.setTaskId(taskId);
                    taskHarmonyNext.setTaskStatus(taskStatus);
                    taskHarmonyNext.setQid(AppState.getLastPackage());
                    TaskHarmonyNextService.getInstance().updateTaskNext(taskHarmonyNext,manager);
                }

                LogHarmonyNext logHarmonyNext;
                if (!StringUtils2.isBlank(displayMessage)) {
                    logHarmonyNext = new LogHarmonyNext(taskId, String.format(MessageCatalog.getMessage(""),
                            DateUtils.formatNow(),
                            displayMessage,
                            errorDescriptor), AppState.getLastPackage());
                } else
                    logHarmonyNext = new LogHarmonyNext(taskId, String.format(UserRegistrationInfo.resolveText(""),
                            DateUtils.formatNow(),
                            errorDescriptor), AppState.getLastPackage());


                // Here needClose true calls exists and false calls save, so what the flag selects
                // depends on the product branch.
                if (needClose) {
                    LogHarmonyNextDao.getInstance().exists(logHarmonyNext, manager);
                } else {
                    LogHarmonyNextDao.getInstance().save(logHarmonyNext, manager);
                }
                break;
            // Any other product type writes neither a status nor a log row, but still reaches the
            // commit below, so a locally opened manager is still closed.
            default:
                break;
        }


        // Only a manager opened here is committed and closed here
        if (createdLocalManager) {
            // The commit comes after both writes, so with a local manager the status update and
            // the log row are committed together.
            sessionManager.commitAndClose(manager);
        }
    }


    /**
     * Maps each character by XOR with one of two keys and returns a string of the same length. The
     * argument is cast to String, so a non-String throws ClassCastException and null throws
     * NullPointerException at length().
     */
    public static String decode(Object obj) {
        String param = (String) obj;

        int length = param.length();
        char[] decoded = new char[length];
        // Keys alternate by position counted from the end. For a 3-character input, index 2 uses
        // 124, index 1 uses 122 and index 0 uses 124 again; for 2 characters, index 0 uses 122. A
        // zero-length input skips the loop.
        int key1 = 124;
        int key2 = 122;
        // Walks backwards from the last character, alternating the two XOR keys
        int i = length - 1;
        while (i >= 0) {
            decoded[i] = (char) (param.charAt(i) ^ key1);
            i--;
            // Ends an odd-length walk after the key1 step, so index -1 is never read.
            if (i < 0)
                break;

            decoded[i] = (char) (param.charAt(i) ^ key2);
            i--;
        }

        return new String(decoded);
    }

    /**
     * Custom message with a null manager; the first boolean is true and needClose is false, and
     * the call commits its own manager.
     */
    public void logWithTagDefault(String taskId, ProductType productType, Described errorDescriptor, String customMessage) {
        logWithTagAndManager(taskId, productType, errorDescriptor, customMessage, null);
    }

    /**
     * Caller-managed form of logWithTagDefault; with a non-null manager, the caller must commit.
     */
    public void logWithTagAndManager(String taskId, ProductType productType, Described errorDescriptor, String customMessage, EntityManager manager) {
        saveTaskLog(taskId, productType, errorDescriptor, customMessage, true, false, manager);
    }

    /**
     * Target of logWithTag; both booleans are false, and the message is kept unless blank.
     */
    public void logWithTagAndManagerDefault(String taskId, ProductType productType, Described errorDescriptor, String customMessage, EntityManager manager) {
        saveTaskLog(taskId, productType, errorDescriptor, customMessage, false, false, manager);
    }

    /**
     * Null-manager shortcut to logWithManagerFlagged, so the needClose-true path opens and commits
     * its own manager.
     */
    public void logPlainDefault(String taskId, ProductType productType, Described errorDescriptor) {
        logWithManagerFlagged(taskId, productType, errorDescriptor, (EntityManager) null);
    }

    /**
     * Returns its argument unchanged, including null.
     */
    public static String decrypt(String s) {
        return s;
    }
}
