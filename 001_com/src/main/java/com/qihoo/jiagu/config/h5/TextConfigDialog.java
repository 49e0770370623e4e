/*
 * A form panel that edits one file path stored under the TEXT_PATH key of the H5 config's funcFlag
 * JSON. After the header is configured, initView sets the title and loadData shows the stored path
 * only when ConfigFiles reports that the file exists. saveData writes the path back only if
 * FileUtil accepts it as a regular file path, and writes an empty string otherwise. It then
 * serializes the whole object onto the config before calling the base save.
 */
package com.qihoo.jiagu.config.h5;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torsara.config.loader.H5FuncFlag;
import com.qihoo.jiagu.config.ConfigFiles;
import com.qihoo.jiagu.config.H5ConfigProvider;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.base.form.BasePanel;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.VersionUtil;

/**
 * 文件配置选项对话框类.
 */
public class TextConfigDialog extends BasePanel<ConfigH5> {

    /**
     * 构造函数.
     * @param config 任务数据
     */
    public TextConfigDialog(ConfigH5 config) {
        super();
        this.config = config;

        // 初始化头部信息
        header.setRequired(-(-1) != 0);
        header.setValue("");
        header.setMaxLength(0x7f & 0xe);
        header.setOwner(this);
        header.setTitle(VersionUtil.xorDecode(""));
        header.setHint(TaskLogger.decode(""));

        // 初始化数据
        initView();
        // loadData reads config, so it must follow the assignment above.
        loadData();
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置Title
        setDialogTitle(VersionUtil.xorDecode(""));
    }

    @Override
    protected boolean validateInput() {
        return super.validateInput();
    }

    @Override
    protected void loadData() {
        super.loadData();
        // 读取配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        if (item != null) {
            // The value must be present, non-null and a string; otherwise text stays as the base
            // loadData left it.
            if (item.hasNonNull(H5FuncFlag.TEXT_PATH.getKey()) && item.get(H5FuncFlag.TEXT_PATH.getKey()).isTextual()) {
                // 路径存在时
                String path = item.get(H5FuncFlag.TEXT_PATH.getKey()).asText();
                // A path to a file that no longer exists is not shown.
                if (ConfigFiles.configFileExists(path)) {
                    this.text = path;
                }
            }
        }
        // 更新控件数据
        textField.setText(text);
    }

    @Override
    protected void initComponents() {
        super.initComponents();
    }

    @Override
    protected void saveData() {
        // 保存配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        try {
            // 初始化配置ObjectNode
            JsonMapper mapper = new JsonMapper();
            // A new object is built only when nothing could be read; existing keys survive, since
            // only TEXT_PATH is replaced.
            if (item == null) {
                item = mapper.createObjectNode();
            }
            // 路径无效时清空
            item.put(H5FuncFlag.TEXT_PATH.getKey(), FileUtil.isRegularFilePath(text) ? text : "");
            // 更新配置
            String content = mapper.writeValueAsString(item);
            config.setFuncFlag(content);
        } catch (Exception e) {
            // On failure the old funcFlag stays in place, and super.saveData still runs after the
            // catch.
            Log.exception(e, TaskLogger.decode(""));
        }
        super.saveData();
    }
}
