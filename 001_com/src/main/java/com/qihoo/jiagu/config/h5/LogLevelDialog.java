/*
 * A three-choice dialog that records which of defaultOption, secondOption or the locally added
 * thirdOption is selected, as a string under the LOG_LEVEL key of the H5 config's funcFlag JSON.
 * The constructor fills the info label and calls initView. initView builds the layout, which
 * creates thirdOption, and only then calls loadData, because loadData may select thirdOption.
 * Pressing OK runs saveData, which rewrites the funcFlag string on the config, and then closes the
 * dialog.
 */
package com.qihoo.jiagu.config.h5;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torsara.config.loader.H5FuncFlag;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.H5ConfigProvider;
import com.qihoo.jiagu.config.Theme;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.config2.BaseH5Dialog;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.RequestSigner;
import com.qihoo.jiagu.ui.CheckStyle;
import com.qihoo.jiagu.ui.StyledCheckBox;

import java.awt.Font;

/**
 * 三选项配置对话框类.
 */
public class LogLevelDialog extends BaseH5Dialog<ConfigH5> {

    /**
     * 第三个选项.
     */
    private StyledCheckBox thirdOption;

    /**
     * 构造函数.
     *
     * @param config 任务配置数据
     */
    public LogLevelDialog(ConfigH5 config) {
        super();
        this.config = config;

        // 初始化提示信息
        infoLabel.setHeading(RequestSigner.decodeString(""));
        infoLabel.setText(HttpRequestClient.decode(""));
        infoLabel.setNote(RequestSigner.decodeString(""));

        // 初始化数据
        initView();
    }
    /**
     * 保存配置数据.
     */
    @Override
    protected void saveData() {
        // The options are checked in the order default, second, third, and the first selected one
        // wins; if none is selected, the empty string is stored, the same value the default option
        // writes.
        String updateParam = "";
        if (defaultOption.isSelected()) {
            updateParam = "";
        } else if (secondOption.isSelected()) {
            updateParam = HttpRequestClient.decode("");
        } else if (thirdOption.isSelected()) {
            updateParam = RequestSigner.decodeString("");
        }

        // 读取配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        try {
            // 初始化配置ObjectNode
            JsonMapper mapper = new JsonMapper();
            if (item == null) {
                item = mapper.createObjectNode();
            }
            // Only LOG_LEVEL is replaced; any other keys already in the funcFlag object are
            // written back unchanged.
            item.put(H5FuncFlag.LOG_LEVEL.getKey(), updateParam);
            // 更新配置
            String content = mapper.writeValueAsString(item);
            config.setFuncFlag(content);
        } catch (Exception e) {
            // If serialization fails, the config keeps its old funcFlag; unlike the file-path
            // panels, no base saveData call follows here.
            Log.exception(e, HttpRequestClient.decode(""));
        }
    }

    @Override
    protected void initView() {
        // The order is fixed: base view first, then initLayout creating thirdOption, then
        // loadData, which would reach a null thirdOption if it ran before initLayout.
        super.initView();
        // 设置主题
        setDialogTitle(HttpRequestClient.decode(""));
        // 布局初始化
        initLayout();
        // 更新控件数据
        loadData();
    }

    @Override
    protected boolean validateInput() {
        return super.validateInput();
    }

    /**
     * 配置面板.
     */
    @Override
    protected void initLayout() {
        super.initLayout();
        thirdOption = new StyledCheckBox(RequestSigner.decodeString(""), CheckStyle.CHECK);
        // 3 & 4 is 0 (Font.PLAIN) and 0x3f & 0x50 is 16, so the option uses a plain 16-point font.
        thirdOption.setFont(new Font(GlobalConfig.FONT_NAME, 3 & 4, 0x3f & 0x50));
        thirdOption.setForeground(Theme.TEXT_COLOR);
        // The masked values evaluate to x 380, y 120, width 150 and height 16.
        thirdOption.setBounds(0x97c & 0x77ff, 0x78 & 0x7f,
                0x4296 & 0x3dff, 0x39 & 0x56);
        contentPanel.add(thirdOption);
        // 选项组
        footerPanel.add(thirdOption);
        // 初始化按钮事件
        okButton.addActionListener(e -> {
            // The choice is saved and then the dialog is closed, with no validateInput call on
            // this path.
            saveData();
            dispose();
        });
    }

    @Override
    protected void loadData() {
        // 读取配置数据
        ObjectNode item = H5ConfigProvider.getInstance().readFuncFlag(config);
        if (item != null) {
            // Only a present, non-null string value is considered; anything else falls through to
            // selecting defaultOption.
            if (item.hasNonNull(H5FuncFlag.LOG_LEVEL.getKey()) && item.get(H5FuncFlag.LOG_LEVEL.getKey()).isTextual()) {
                String update = item.get(H5FuncFlag.LOG_LEVEL.getKey()).asText();
                // A value equal to RequestSigner's decoded string selects secondOption, and one
                // equal to HttpRequestClient's selects thirdOption; both setSelected arguments
                // evaluate to true, and each match returns early so defaultOption is not also
                // selected.
                if (update.equals(RequestSigner.decodeString(""))) {
                    secondOption.setSelected(3 >> 1 != 0);
                    return;
                }
                if (update.equals(HttpRequestClient.decode(""))) {
                    thirdOption.setSelected(-(-1) != 0);
                    return;
                }
            }
        }
        // (3 & 5) is 1, so the default is selected whenever funcFlag is missing, the key is absent
        // or not text, or the value matches neither option.
        defaultOption.setSelected((3 & 5) != 0);
    }
}
