package com.qihoo.jiagu.ui;

import lombok.Getter;

@Getter
public class BasePanel {
    private final ImageButton imageButton;

    private final StyledCheckBox checkBox;

    private final ChoicePanel choicePanel;

    public BasePanel(ImageButton imageButton, StyledCheckBox checkBox, ChoicePanel choicePanel) {
        this.imageButton = imageButton;

        this.checkBox = checkBox;

        this.choicePanel = choicePanel;
    }
}
