/*
 * Builds a password field that takes clipboard text through its own transfer handler and, when the
 * fingerprint policy is enabled, also binds Meta+V to a paste action. The field shares itself with
 * both helpers, so paste requests from either route end in PasteTransferHandler, which sets the
 * text.
 */
package com.qihoo.jiagu.ui;

import com.base.text.codec.IdKeys;
import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.util.SystemFingerprint;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

public class ClipboardPasswordField extends JPasswordField {


    public ClipboardPasswordField() {
        // Installed first and unconditionally, so PasteAction always finds a handler on this field
        // when the key binding fires.
        setTransferHandler(new PasteTransferHandler(this));
        SystemFingerprint fingerprint = SystemFingerprint.getInstance();
        // The extra key binding exists only while the policy reports enabled; otherwise paste
        // relies on the default bindings and the handler above.
        if (fingerprint.getPolicy().isEnabled()) {
            int condition = JComponent.WHEN_FOCUSED;
            InputMap inputMap = getInputMap(condition);
            ActionMap actionMap = getActionMap();
            // Meta+V triggers the paste action
            final int vk0 = KeyEvent.VK_V;
            final int vk1 = InputEvent.META_DOWN_MASK;
            // By Swing rules the keystroke reaches PasteAction only if this input-map key equals
            // the action-map key registered on the next line.
            inputMap.put(KeyStroke.getKeyStroke(vk0, vk1),
                    IdKeys.unscramble(""));
            actionMap.put(MulApkLoader.unscramble(""), new PasteAction(this));
        }
    }

}
