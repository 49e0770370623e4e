package com.qihoo.jiagu.ui.sign;

import javax.swing.SwingWorker;

class PkgToolPanel$1 extends SwingWorker<Void, Void>
{
    final PkgToolPanel panel;

    @Override
    protected Void doInBackground()
    {
        panel.statusField.setText("");
        panel.refresh();
        return null;
    }

    PkgToolPanel$1(PkgToolPanel p)
    {
        super();
        panel = p;
    }
}
