/*
 * Background task that clears the editor's output field and then calls its refresh method,
 * returning no result.
 */
package com.qihoo.jiagu.ui.config.editor;

import javax.swing.SwingWorker;

class ResetWorker extends SwingWorker<Void, Void> {

    final ConfigEditor editor;

    @Override
    protected Void doInBackground() {
        editor.outputField.setText("");
        editor.refresh();
        return null;
    }

    ResetWorker(ConfigEditor editor) {
        super();
        this.editor = editor;
    }
}
