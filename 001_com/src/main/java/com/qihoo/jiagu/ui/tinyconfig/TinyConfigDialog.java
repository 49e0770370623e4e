package com.qihoo.jiagu.ui.tinyconfig;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.TinyVipConfig;
import com.qihoo.jiagu.db.dao2.ConfigTinyService;
import com.qihoo.jiagu.db.entity.ConfigTiny;
import com.qihoo.jiagu.ui.config.FlagConfigDialog;
import com.torsara.config.loader.PlanFeature;

/**
 * 小程序加固选项设置；加固开关和加固模式在各自的对话框中编辑
 */
public class TinyConfigDialog extends FlagConfigDialog<ConfigTiny> {

    private static final long serialVersionUID = 1L;

    private final boolean stored;

    public TinyConfigDialog() {
        this(ConfigTinyService.getInstance().findFirstConfigTiny());
    }

    private TinyConfigDialog(ConfigTiny stored) {
        super("小程序加固设置", TinyVipConfig.getInstance(), stored != null ? stored : newConfig(),
                PlanFeature.values());
        this.stored = stored != null;
        addEditor("加固开关", () -> new TinyCheckboxDialog(config));
        addEditor("加固模式", () -> new TinyRadioDialog(config));
    }

    private static ConfigTiny newConfig() {
        ConfigTiny config = new ConfigTiny();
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
        return stored ? ConfigTinyService.getInstance().saveConfigTiny(config)
                : ConfigTinyService.getInstance().verifyConfigTiny(config);
    }
}
