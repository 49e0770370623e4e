/*
 * A form panel that edits one file path stored under the UPDATE_TEXT key of the H5 config's
 * funcFlag JSON. The constructor configures the header, then initView sets the title and loadData
 * fills the text field from the stored value. A stored path is shown only if ConfigFiles says the
 * file exists. saveData keeps the path only when FileUtil treats it as a regular file path, writes
 * the serialized object onto the config and then calls the base save.
 */
package com.qihoo.jiagu.config.h5;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torsara.config.loader.H5FuncFlag;
import com.app.common.text.ExtraEntry;
import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.config.ConfigFiles;
import com.qihoo.jiagu.config.H5ConfigProvider;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.base.form.BasePanel;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;

/**
 * 文件配置选项对话框类.
 */
public class UpdateTextDialog extends BasePanel<ConfigH5> {

    /**
     * 构造函数.
     * @param config 任务数据
     */
    public UpdateTextDialog(ConfigH5 config) {
        super();
        this.config = config;

        // 初始化头部信息
        header.setRequired((2 ^ 3) != 0);
        header.setValue("");
        header.setMaxLength(0x3b & 0x4f);
        header.setOwner(this);
        header.setTitle(Update.decodeString(""));
        header.setHint(ExtraEntry.decodeString(""));

        // 初始化数据
        initView();
        // loadData depends on config, which is assigned above.
        loadData();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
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
            // A missing key, a JSON null or a non-string value leaves text unchanged from the base
            // loadData.
            if (item.hasNonNull(H5FuncFlag.UPDATE_TEXT.getKey()) && item.get(H5FuncFlag.UPDATE_TEXT.getKey()).isTextual()) {
                // 路径存在时
                String path = item.get(H5FuncFlag.UPDATE_TEXT.getKey()).asText();
                // A path to a file that no longer exists is not shown in the field.
                if (ConfigFiles.configFileExists(path)) {
                    this.text = path;
                }
            }
        }
        // 更新控件数据
        textField.setText(text);
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置Title
        setDialogTitle(Update.decodeString(""));
    }

    @Override
    protected void saveData() {
        // 保存配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        try {
            // 初始化配置ObjectNode
            JsonMapper mapper = new JsonMapper();
            // A new object is made only when no funcFlag could be read; other keys already present
            // are kept, since only UPDATE_TEXT is set.
            if (item == null) {
                item = mapper.createObjectNode();
            }
            // Text that FileUtil does not accept as a regular file path, for example an empty
            // field, is saved as an empty string.
            item.put(H5FuncFlag.UPDATE_TEXT.getKey(), FileUtil.isRegularFilePath(text) ? text : "");
            // 更新配置
            String content = mapper.writeValueAsString(item);
            config.setFuncFlag(content);
        } catch (Exception e) {
            // If serialization fails, the funcFlag is left as it was, and the base saveData still
            // runs below.
            Log.exception(e, ExtraEntry.decodeString(""));
        }
        super.saveData();
    }
}
