/*
 * Holds an image button, a styled check box and a choice panel as one unit, with a getter for
 * each.
 */
package com.qihoo.jiagu.ui;

import lombok.Getter;

@Getter
public class BasePanel {
    private final ImageButton2 imageButton;

    private final StyledCheckBox checkBox;

    private final ChoicePanel choicePanel;

    public BasePanel(ImageButton2 imageButton, StyledCheckBox checkBox, ChoicePanel choicePanel) {
        this.imageButton = imageButton;

        this.checkBox = checkBox;

        this.choicePanel = choicePanel;
    }
}
