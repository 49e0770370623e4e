/*
 * A two-choice dialog that stores the selected option as a string under the LOG_TOGGLE key of the
 * H5 config's funcFlag JSON. The constructor fills the info label and calls initView. initView
 * sets the title, wires the OK button in initLayout and then loads the current value so the
 * matching option is preselected. Pressing OK saves the choice into the config and closes the
 * dialog.
 */
package com.qihoo.jiagu.config.h5;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torsara.config.loader.H5FuncFlag;
import com.qihoo.jiagu.config.H5ConfigProvider;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.config2.BaseH5Dialog;
import com.qihoo.jiagu.util.Log;

/**
 * 配置选项对话框类.
 */
public class LogToggleDialog extends BaseH5Dialog<ConfigH5> {

    /**
     * 构造函数.
     * @param config 任务配置数据
     */
    public LogToggleDialog(ConfigH5 config) {
        super();
        this.config = config;

        // 初始化提示信息
        infoLabel.setHeading(LogTiny.decode(""));
        infoLabel.setText(TaskLogger.decode(""));
        infoLabel.setNote(LogTiny.decode(""));

        // 初始化数据
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置主题
        setDialogTitle(TaskLogger.decode(""));
        // 布局初始化
        initLayout();
        // 更新控件数据
        loadData();
    }

    @Override
    protected boolean validateInput() {
        return super.validateInput();
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        // 初始化按钮事件
        okButton.addActionListener(e -> {
            // saveData runs without any validateInput call, and then the dialog is disposed.
            saveData();
            dispose();
        });
    }

    @Override
    protected void loadData() {
        // 读取配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        if (item != null) {
            // 有配置项时
            if (item.hasNonNull(H5FuncFlag.LOG_TOGGLE.getKey()) && item.get(H5FuncFlag.LOG_TOGGLE.getKey()).isTextual()) {

                // Only an exact match with LogTiny's decoded string selects secondOption and
                // returns; every other case, including a missing or non-text value, ends with
                // defaultOption selected below.
                if (item.get(H5FuncFlag.LOG_TOGGLE.getKey()).asText().equals(LogTiny.decode(""))) {
                    secondOption.setSelected(true);
                    return;
                }
            }
        }
        defaultOption.setSelected(true);
    }

    /**
     * 保存配置数据.
     */
    @Override
    protected void saveData() {
        String updateParam = "";

        // defaultOption takes priority over secondOption; with neither selected, the stored value
        // is the empty string, the same as for the default.
        if (defaultOption.isSelected()) {
            updateParam = "";
        } else if (secondOption.isSelected()) {
            updateParam = LogTiny.decode("");
        }

        // 读取配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        try {
            // 初始化配置ObjectNode
            JsonMapper mapper = new JsonMapper();
            // A new object is created only when no funcFlag could be read; otherwise existing keys
            // are carried over and only LOG_TOGGLE is set.
            if (item == null) {
                item = mapper.createObjectNode();
            }
            item.put(H5FuncFlag.LOG_TOGGLE.getKey(), updateParam);
            // 更新配置
            String content = mapper.writeValueAsString(item);
            config.setFuncFlag(content);
        } catch (Exception e) {
            // A failed serialization is only logged, and the config's funcFlag keeps its previous
            // content.
            Log.exception(e, TaskLogger.decode(""));
        }
    }
}
