package com.qihoo.jiagu.ui2.settings.aabconfig;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.db.dao2.ConfigAabService;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.ui.aabconfig.AabAssetDialog;
import com.qihoo.jiagu.ui.aabconfig.AabFileListDialog;
import com.qihoo.jiagu.ui.aabconfig.AabTextDialog;
import com.qihoo.jiagu.ui.config.FlagConfigDialog;
import com.torsara.config.loader.AabFlagKey;

/**
 * AAB加固选项设置；文本、文件列表和资源文件选项在各自的对话框中编辑
 */
public class AabConfigDialog extends FlagConfigDialog<ConfigAab> {

    private static final long serialVersionUID = 1L;

    private final boolean stored;

    public AabConfigDialog() {
        this(ConfigAabService.getInstance().findFirstConfigAab());
    }

    private AabConfigDialog(ConfigAab stored) {
        super("AAB加固设置", AabConfigHandler.getInstance(), stored != null ? stored : newConfig(),
                AabFlagKey.values());
        this.stored = stored != null;
        addEditor("文本配置", () -> new AabTextDialog(config));
        addEditor("文件列表一", () -> new AabFileListDialog(1, config));
        addEditor("文件列表二", () -> new AabFileListDialog(2, config));
        addEditor("资源文件", () -> new AabAssetDialog(config));
    }

    private static ConfigAab newConfig() {
        ConfigAab config = new ConfigAab();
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
        return stored ? ConfigAabService.getInstance().verifyConfigAab(config)
                : ConfigAabService.getInstance().saveConfigAab(config);
    }
}
