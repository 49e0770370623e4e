package com.qihoo.jiagu.ui.base;

import com.qihoo.jiagu.ui.ColoredComboBox;

import lombok.Getter;
import lombok.Setter;

/**
 * 下拉选择对话框的另一组名称：标题说明、下拉框和事件
 */
public abstract class CreatorPanel extends BaseSelectDialog {

    private static final long serialVersionUID = 1L;

    protected final LabelText titleLabel = new LabelText();
    protected final ColoredComboBox<String> sdkComboBox = channelBox;

    protected void initView() {
        init();
    }

    protected void setDialogTitle(String title) {
        setTitleText(title);
    }

    protected void initEvents() {
        titleField.setTitle(titleLabel.getText());
        titleField.setSubtitle(titleLabel.getHint());
        buildContent();
    }

    @Getter
    @Setter
    public static class LabelText {
        private String text = "";
        private String hint = "";
    }
}
