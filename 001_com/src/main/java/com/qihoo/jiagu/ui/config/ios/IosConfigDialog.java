package com.qihoo.jiagu.ui.config.ios;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.IosConfigHandler;
import com.qihoo.jiagu.db.dao2.ConfigIosService;
import com.qihoo.jiagu.db.entity.ConfigIos;
import com.qihoo.jiagu.ui.config.FlagConfigDialog;
import com.torsara.config.loader.ConfigFlagKey;

/**
 * iOS加固选项设置
 */
public class IosConfigDialog extends FlagConfigDialog<ConfigIos> {

    private static final long serialVersionUID = 1L;

    private final boolean stored;

    public IosConfigDialog() {
        this(ConfigIosService.getInstance().findFirstConfigIos());
    }

    private IosConfigDialog(ConfigIos stored) {
        super("iOS加固设置", IosConfigHandler.getInstance(), stored != null ? stored : newConfig(),
                ConfigFlagKey.values());
        this.stored = stored != null;
    }

    private static ConfigIos newConfig() {
        ConfigIos config = new ConfigIos();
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
        return stored ? ConfigIosService.getInstance().verifyConfigIos(config)
                : ConfigIosService.getInstance().saveConfigIos(config);
    }
}
