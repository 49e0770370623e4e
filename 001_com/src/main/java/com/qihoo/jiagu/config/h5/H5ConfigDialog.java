package com.qihoo.jiagu.config.h5;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.H5ConfigProvider;
import com.qihoo.jiagu.db.dao2.ConfigH5Dao;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.ui.config.FlagConfigDialog;
import com.torsara.config.loader.H5FuncFlag;

/**
 * H5加固选项设置；日志、更新文本、文本文件和AAB文本选项在各自的对话框中编辑
 */
public class H5ConfigDialog extends FlagConfigDialog<ConfigH5> {

    private static final long serialVersionUID = 1L;

    private final boolean stored;

    public H5ConfigDialog() {
        this(ConfigH5Dao.getInstance().findOneDefault());
    }

    private H5ConfigDialog(ConfigH5 stored) {
        super("H5加固设置", H5ConfigProvider.getInstance(), stored != null ? stored : newConfig(),
                H5FuncFlag.values());
        this.stored = stored != null;
        addEditor("日志开关", () -> new LogToggleDialog(config));
        addEditor("日志级别", () -> new LogLevelDialog(config));
        addEditor("更新文本", () -> new UpdateTextDialog(config));
        addEditor("文本文件", () -> new TextConfigDialog(config));
        addEditor("AAB文本", () -> new AabTextDialog(config));
    }

    private static ConfigH5 newConfig() {
        ConfigH5 config = new ConfigH5();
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
        return stored ? ConfigH5Dao.getInstance().existsDefault(config)
                : ConfigH5Dao.getInstance().saveDefault(config);
    }
}
