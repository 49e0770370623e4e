package com.qihoo.jiagu.ui.config;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.AndroidSdkConfigHandler;
import com.qihoo.jiagu.db.dao2.ConfigAndroidSdkDao;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.torsara.config.loader.SdkFlagType;

/**
 * 安卓SDK加固选项设置
 */
public class ProtectSettingsPanel extends FlagConfigDialog<ConfigAndroidSdk> {

    private static final long serialVersionUID = 1L;

    private final boolean stored;

    public ProtectSettingsPanel() {
        this(ConfigAndroidSdkDao.getInstance().findOneDefault());
    }

    private ProtectSettingsPanel(ConfigAndroidSdk stored) {
        super("安卓SDK加固设置", AndroidSdkConfigHandler.getInstance(), stored != null ? stored : newConfig(),
                SdkFlagType.values());
        this.stored = stored != null;
    }

    private static ConfigAndroidSdk newConfig() {
        ConfigAndroidSdk config = new ConfigAndroidSdk();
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
        return stored ? ConfigAndroidSdkDao.getInstance().existsDefault(config)
                : ConfigAndroidSdkDao.getInstance().saveDefault(config);
    }
}
