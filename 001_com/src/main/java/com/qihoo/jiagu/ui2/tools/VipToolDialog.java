package com.qihoo.jiagu.ui2.tools;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.ApkVipConfig;
import com.qihoo.jiagu.db.dao2.ConfigApkService;
import com.qihoo.jiagu.db.entity.ConfigApk;
import com.qihoo.jiagu.ui.config.FlagConfigDialog;
import com.torsara.config.loader.ApkFlagType;

/**
 * APK高级加固选项设置
 */
public class VipToolDialog extends FlagConfigDialog<ConfigApk> {

    private static final long serialVersionUID = 1L;

    private final boolean stored;

    public VipToolDialog() {
        this(ConfigApkService.getInstance().findConfig());
    }

    private VipToolDialog(ConfigApk stored) {
        super("APK高级加固设置", ApkVipConfig.getInstance(), stored != null ? stored : newConfig(),
                ApkFlagType.values());
        this.stored = stored != null;
    }

    private static ConfigApk newConfig() {
        ConfigApk config = new ConfigApk();
        config.setQid(AppState.getLastPackage());
        config.setUserName(AppState.getPackageName());
        return config;
    }

    @Override
    protected void writeFuncFlag(String funcFlag) {
        config.setFuncFlag(funcFlag);
    }

    @Override
    protected boolean saveConfig() {
        return stored ? ConfigApkService.getInstance().existsApk(config)
                : ConfigApkService.getInstance().isConfigured(config);
    }
}
