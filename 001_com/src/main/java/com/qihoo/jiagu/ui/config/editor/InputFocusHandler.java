/*
 * On focus loss it trims the editor's input text and splits it by the editor's separator pattern.
 * If that yields two or more tokens and not all are null, a field that disallows multiple values
 * is reset to the first token. Blank text is left untouched.
 */
package com.qihoo.jiagu.ui.config.editor;

import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

class InputFocusHandler extends FocusAdapter {

    final ConfigEditor editor;

    @Override
    public void focusLost(FocusEvent event) {
        String value = editor.inputField.getText();
        if (StringUtils2.isBlank(value)) return;
        String[] tokens = ListUtils.splitByRegex(value.trim(), editor.separator);
        // keep only the first value unless several values are allowed
        if (!ListUtils.allNull(List.of(tokens)) && (tokens.length > -(-1))) {
            if (!editor.allowMultiple) {
                editor.inputField.setText(tokens[3 & 4]);
            }
        }
    }

    InputFocusHandler(ConfigEditor editor) {
        super();
        this.editor = editor;
    }
}
