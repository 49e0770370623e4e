/*
 * Shows a small modal tool window with two buttons, one wired to SignApkListener and one to
 * CreateSignListener, each given this window. open builds the widgets, centers the window over the
 * parent shell if one was set, then runs the event loop until the window is disposed, so
 * setParentShell must be called before open. signApk checks an APK path, the output directory and
 * the configured default signature before it hands the job to SignManager along with a
 * SignResultListener.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.axml.AxmlUtil;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.sign.SignManager;
import com.qihoo.jiagu.util.Util;

import java.io.File;

import app.resource.image.loader.ResourceLoader;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AssistantWindow {

    /**
     * Created in open, and also the owner of the error dialogs that signApk raises.
     */
    protected Shell shell;
    private Shell parentShell;

    public final void setParentShell(Shell paramShell) {
        this.parentShell = paramShell;
    }

    /**
     * Standalone launch with no parent shell, so the window is left unparented and is not
     * centered.
     */
    public static void main(String[] paramArrayOfString) {
        try {
            AssistantWindow localassistantWindow = new AssistantWindow();
            localassistantWindow.open();
            return;
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Open the window.
     */
    public final void open() {
        Display display = Util.getDisplay();
        // PRIMARY_MODAL blocks input to the parent shell while this window is open.
        shell = new Shell(parentShell, SWT.PRIMARY_MODAL | SWT.CLOSE);
        shell.setImage(ResourceLoader.getImage("pic/logo.png"));
        shell.setText("辅助工具");
        shell.setSize(400, 285);
        shell.setLayout(new FormLayout());

        Composite composite = new Composite(shell, SWT.NONE);
        FormData data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.bottom = new FormAttachment(0, 247);
        data.left = new FormAttachment(0, 70);
        data.right = new FormAttachment(0, 316);
        composite.setLayoutData(data);
        GridLayout localGridLayout = new GridLayout(1, true);
        localGridLayout.verticalSpacing = 10;
        composite.setLayout(localGridLayout);

        // These blank labels are spacers in the one-column grid; the variable is reassigned, but
        // each label stays a child of the composite.
        Label localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        Button button = new Button(composite, SWT.PUSH);
        button.setLayoutData(new GridData(4, 16777216, true, false, 1, 1));
        button.setSize(368, 17);
        button.setText("签名APK");
        button.addSelectionListener(new SignApkListener(this));
        localLabel = new Label(composite, SWT.NONE);
        Button localButton2 = new Button(composite, SWT.PUSH);
        localButton2.setLayoutData(new GridData(4, 16777216, true, false, 1, 1));
        localButton2.setSize(368, 17);
        localButton2.setText("制作签名");
        localButton2.addSelectionListener(new CreateSignListener(this));
        if (this.parentShell != null) {
            Rectangle parentBounds = this.parentShell.getBounds();
            Rectangle shellBounds = this.shell.getBounds();
            // Centers on the parent, e.g. a parent at x=100 with width 800 and this shell's width
            // 400 give x = 100 + (800 - 400) / 2 = 300.
            this.shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2, parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
        }
        this.shell.setFocus();
        this.shell.open();
        this.shell.layout();
        // Blocks the caller until the window is closed, so open returns only after the user is
        // done with it.
        while (!this.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * The checks run in order, and each failure shows an error and returns, so nothing is signed
     * unless the APK is valid, the output path exists and a default SignInfo is configured.
     */
    protected final void signApk(String paramString) {
        if (!AxmlUtil.isValidApk(paramString)) {
            AxmlUtil.showError(this.shell, "系统提示", "对不起，您上传的APK应用格式有误，请使用正规的APK包.");
            return;
        }
        File localFile = new File(AppConfig.getOutputPath());
        if (!localFile.exists()) {
            AxmlUtil.showError(this.shell, "系统提示", "输出路径不存在，请重试");
            return;
        }
        SignInfo instance;
        if ((instance = AppConfig.getDefaultSignInfo()) == null) {
            AxmlUtil.showError(this.shell, "系统提示", "请先在配置信息中配置默认签名");
            return;
        }
        // The name is cut at the last dot anywhere in the path and "_sign.apk" is appended, e.g.
        // "/apps/demo.apk" becomes "/apps/demo_sign.apk"; a path with no dot makes substring(0,
        // -1) throw.
        int i = paramString.lastIndexOf(".");
        String s = paramString.substring(0, i) + "_sign.apk";
        SignManager.getInstance().sign(paramString, paramString, s, paramString, instance, Boolean.valueOf(true), paramString, new SignResultListener(this, s));
    }
}
