package com.qihoo.jiagu.ui.sign;

import com.qihoo.jiagu.ui2.MainFrame;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * AAB多渠道打包：按已保存的渠道配置给AAB打出各渠道的包，再用 bundletool 检查
 */
public class AabPanel extends PkgToolPanel {

    private static final long serialVersionUID = 1L;

    public AabPanel(MainFrame model) {
        super(model, "AAB多渠道打包", "AAB文件", "aab");
        inputField.addKeyListener(new InputKeyListener(this));
    }

    /**
     * AAB文件改动后给出默认的输出目录
     */
    void bindEscapeKey() {
        onPathChosen(inputField);
    }

    private static class InputKeyListener extends KeyAdapter {
        private final AabPanel panel;

        InputKeyListener(AabPanel panel) {
            this.panel = panel;
        }

        @Override
        public void keyReleased(KeyEvent event) {
            this.panel.bindEscapeKey();
        }
    }
}
