package com.torsara;

import com.app.core.data.sign.SignDao;
import com.app.core.data.sign.SignHarmonyDao;
import com.app.data.sync.info.AsdkNameInfoLoader;
import com.app.data.sync.info.ChannelInfoLoader;
import com.app.data.sync.log.LogReporter;
import com.app.migration.loader.ClientConfigLoader;
import com.app.migration.loader.LoginStatusResolver;
import com.app.migration.loader.MulApkLoader;
import com.common.file.TransferMode;
import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.task.repository.AabTaskDao;
import com.task.repository.AndroidSdkTask;
import com.task.repository.ApkPluginTaskLoader;
import com.task.repository.ApkTaskRepository;
import com.task.repository.H5AndTinyTaskLoader;
import com.task.repository.HarmonyTaskDao;
import com.task.repository.IosTaskRepository;
import com.torsara.config.loader.AabConfigLoader;
import com.torsara.config.loader.ApkConfigLoader;
import com.torsara.config.loader.ApkPluginConfigLoader;
import com.torsara.config.loader.ConfigTinyDao;
import com.torsara.config.loader.H5ConfigLoader;
import com.torsara.config.loader.HarmonyConfigLoader;
import com.torsara.config.loader.IosConfigTask;
import com.torsara.config.loader.SdkConfigLoader;
import com.velverex.ResultCodes;

/**
 * Brings an old data file up to the current store: reads its version, runs the importers in turn and
 * leaves the outcome in AppConfig's build code for the launcher.
 */
public class Installer {

    Installer() {
    }

    public static void launchApp() {
        JpaSessionManager.getInstance().refresh();
        ResultCodes status = LoginStatusResolver.getInstance().resolveStatus();
        ResultCodes result;
        if (status == ResultCodes.SUPPORTED_VERSION) {
            // old tables of a supported version: import everything
            result = importAll() ? ResultCodes.H : ResultCodes.c;
        } else if (status == ResultCodes.VERSION_420000 || status == ResultCodes.OUTDATED_VERSION) {
            // current tables written by an older version: fix their data
            JpaSessionManager.getInstance().refresh();
            result = upgrade(status == ResultCodes.VERSION_420000) ? ResultCodes.E : ResultCodes.c;
        } else if (status == ResultCodes.CURRENT_VERSION) {
            result = ResultCodes.E;
        } else if (status == ResultCodes.UNSUPPORTED_VERSION) {
            result = ResultCodes.M;
        } else {
            result = ResultCodes.h;
        }
        JpaSessionManager.getInstance().shutdown();
        AppConfig.getInstance().setBuildCode(result.getCode());
    }

    private static boolean importAll() {
        boolean ok = passed(ClientConfigLoader.getInstance().queryClientStatus(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS);
        ok &= passed(AabConfigLoader.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(ApkConfigLoader.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(ApkPluginConfigLoader.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(H5ConfigLoader.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(HarmonyConfigLoader.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(IosConfigTask.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.OK, ResultCodes.NO_DATA);
        ok &= passed(SdkConfigLoader.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(ConfigTinyDao.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.Success, ResultCodes.Empty);
        ok &= passed(SignDao.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.Success, ResultCodes.Empty);
        ok &= passed(SignHarmonyDao.getInstance().sync(null, JpaSessionManager.decodeString("")),
                ResultCodes.Success, ResultCodes.Empty);
        ok &= passed(MulApkLoader.getInstance().queryApkStatus(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.EMPTY);
        ok &= passed(ChannelInfoLoader.getInstance().queryStatus(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(AsdkNameInfoLoader.getInstance().queryStatus(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(ApkTaskRepository.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(AabTaskDao.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.ALL_MATCHED, ResultCodes.EMPTY);
        ok &= passed(ApkPluginTaskLoader.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.Ok, ResultCodes.Empty);
        ok &= passed(H5AndTinyTaskLoader.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.Ok, ResultCodes.Empty);
        ok &= passed(HarmonyTaskDao.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.ALL_MATCHED, ResultCodes.EMPTY);
        ok &= passed(IosTaskRepository.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        ok &= passed(AndroidSdkTask.getInstance().loadTasks(null, JpaSessionManager.decodeString("")),
                ResultCodes.OK, ResultCodes.NO_DATA);
        // logs last: they look up the names and users the steps above recorded
        ok &= passed(LogReporter.getInstance().saveFromQuery(null, JpaSessionManager.decodeString("")),
                ResultCodes.SUCCESS, ResultCodes.NO_DATA);
        return ok;
    }

    private static boolean upgrade(boolean swapSdkFileFields) {
        boolean ok = !swapSdkFileFields || AndroidSdkTask.getInstance().validateSdkFiles();
        ok &= IosConfigTask.getInstance().validateIosConfigs();
        ok &= ConfigTinyDao.getInstance().applyFlagUpdates();
        ok &= H5ConfigLoader.getInstance().syncFuncFlags();
        return ok;
    }

    private static boolean passed(int code, ResultCodes... accepted) {
        for (ResultCodes resultCode : accepted) {
            if (resultCode.getCode() == code) {
                return true;
            }
        }
        return false;
    }

    /**
     * How the launcher moves a downloaded data file into place.
     */
    public static class DataFileTransfer {
        public static final TransferMode MOVE_OPTION = TransferMode.FILE;
    }
}
