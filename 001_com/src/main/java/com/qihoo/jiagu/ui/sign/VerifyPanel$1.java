package com.qihoo.jiagu.ui.sign;

import javax.swing.SwingWorker;

class VerifyPanel$1 extends SwingWorker<Void, Void>
{
    final VerifyPanel panel;

    @Override
    protected Void doInBackground()
    {
        panel.outputField.setText("");
        panel.refresh();
        return null;
    }

    VerifyPanel$1(VerifyPanel p)
    {
        super();
        panel = p;
    }
}
