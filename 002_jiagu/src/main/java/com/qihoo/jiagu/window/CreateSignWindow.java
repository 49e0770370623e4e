/*
 * A modal form that generates a new signing keystore and records it as a SignInfo row for the
 * current login. open lays the fields out in a three-column grid with a button row below, wires
 * browse, confirm, cancel and window-close to listeners that each receive this window, and blocks
 * in the event loop until the shell is disposed. submit validates every field, builds the keystore
 * path and checks write access. It then asks AxmlUtil to create the keystore, stores a
 * fingerprint-based record and closes the window, which ends the loop in open.
 */
package com.qihoo.jiagu.window;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.axml.AxmlUtil;
import com.qihoo.jiagu.db.DbMgr;
import com.qihoo.jiagu.db.SignInfo;
import com.qihoo.jiagu.db.SignInfoDao;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.StatReporter;
import com.qihoo.jiagu.util.Util;

import java.io.File;
import java.util.List;

import app.resource.image.loader.ResourceLoader;
import org.apache.http.util.TextUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateSignWindow {
    private Shell shell;
    private Shell parentShell;
    /**
     * keyPathText and browseButton are package-private, unlike the other fields, so other classes
     * in this package can reach them.
     */
    Text keyPathText;
    private Text keyNameText;
    Button browseButton;
    private Text keyPasswordText;
    private Text confirmKeyPasswordText;
    private Text aliasText;
    private Text aliasPasswordText;
    private Text confirmAliasPasswordText;
    private Text validityText;
    private Text authorText;
    private Text orgUnitText;
    private Text orgText;
    private Text cityText;
    private Text provinceText;
    private Text countryCodeText;
    /**
     * Despite its name, this holds the horizontal separator between the key fields and the
     * certificate owner fields, not a text hint.
     */
    private Label hintLabel;

    public final void setParentShell(Shell paramShell) {
        this.parentShell = paramShell;
    }

    public static void main(String[] paramArrayOfString) {
        try {
            CreateSignWindow localassistantWindow = new CreateSignWindow();
            localassistantWindow.open();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public final void open() {
        Display display = Util.getDisplay();
        // Reported every time the window opens, before any widget is built.
        StatReporter.report(1002, "6");
        this.shell = new Shell(this.parentShell, SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.RESIZE);
        this.shell.setSize(420, 510);
        // The default size of 420x510 is replaced by 480x620 only when Util.getScreenSize()
        // returns "l".
        if (Util.getScreenSize().equals("l")) {
            this.shell.setSize(480, 620);
        }
        this.shell.setText("创建签名文件");
        this.shell.setImage(ResourceLoader.getImage("pic/logo.png"));
        this.shell.setLayout(new GridLayout());
        Composite composite = new Composite(this.shell, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Each row fills three cells: a caption, a field, and a third cell that holds the browse
        // button, the unit label or an empty filler label.
        composite.setLayout(new GridLayout(3, false));
        Label localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("密钥路径:");
        this.keyPathText = new Text(composite, SWT.BORDER);
        this.keyPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.browseButton = new Button(composite, SWT.PUSH);
        this.browseButton.setLayoutData(new GridData(4, 16777216, false, false, 1, 1));
        this.browseButton.setText("浏览");
        this.browseButton.addSelectionListener(new BrowseKeyListener(this));
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("密钥名称:");
        this.keyNameText = new Text(composite, SWT.BORDER);
        this.keyNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        this.keyNameText.setText("sign.keystore");
        // In each pair of labels, the first is the empty third cell of the row above and the
        // second is the caption of the next row; dropping either one shifts every later field into
        // the wrong column.
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("密钥密码:");
        this.keyPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        this.keyPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("确认密码:");
        this.confirmKeyPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        this.confirmKeyPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("密钥别名:");
        this.aliasText = new Text(composite, SWT.BORDER);
        this.aliasText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("别名密码:");
        this.aliasPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        this.aliasPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("确认密码:");
        this.confirmAliasPasswordText = new Text(composite, SWT.BORDER | SWT.PASSWORD);
        this.confirmAliasPasswordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("密码有效期:");
        this.validityText = new Text(composite, SWT.BORDER);
        this.validityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Label localLabel2 = new Label(composite, SWT.NONE);
        localLabel2.setLayoutData(new GridData(4, 16777216, false, false, 1, 1));
        localLabel2.setText("(单位:年)");
        // The separator row has an empty first cell, the separator in the middle cell with a width
        // hint of 259, and an empty filler label as its third cell.
        localLabel = new Label(composite, SWT.NONE);
        this.hintLabel = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData localGridData = new GridData(4, 16777216, false, false, 1, 1);
        localGridData.widthHint = 259;
        this.hintLabel.setLayoutData(localGridData);
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("作者名字:");
        this.authorText = new Text(composite, SWT.BORDER);
        this.authorText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("组织单位:");
        this.orgUnitText = new Text(composite, SWT.BORDER);
        this.orgUnitText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("组织:");
        this.orgText = new Text(composite, SWT.BORDER);
        this.orgText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("城市:");
        this.cityText = new Text(composite, SWT.BORDER);
        this.cityText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("省份:");
        this.provinceText = new Text(composite, SWT.BORDER);
        this.provinceText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        localLabel = new Label(composite, SWT.NONE);
        localLabel.setText("国家编码:");
        this.countryCodeText = new Text(composite, SWT.BORDER);
        this.countryCodeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        localLabel = new Label(composite, SWT.NONE);
        Composite localComposite3 = new Composite(this.shell, SWT.NONE);
        localComposite3.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Four equal columns with empty labels at both ends keep the two buttons in the middle.
        localComposite3.setLayout(new GridLayout(4, true));
        localLabel = new Label(localComposite3, SWT.NONE);
        Button localButton2 = new Button(localComposite3, SWT.CENTER);
        localButton2.setText("  确  定  ");
        localButton2.setLayoutData(new GridData(514));
        localButton2.addSelectionListener(new ConfirmListener(this));
        Button localButton3 = new Button(localComposite3, SWT.CENTER);
        localButton3.setText("  取  消  ");
        localButton3.setLayoutData(new GridData(514));
        localButton3.addSelectionListener(new CancelListener(this));
        localLabel = new Label(localComposite3, SWT.NONE);
        Util.setStatusText("");
        if (this.parentShell != null) {
            Rectangle parentBounds = this.parentShell.getBounds();
            Rectangle shellBounds = this.shell.getBounds();
            this.shell.setLocation(parentBounds.x + (parentBounds.width - shellBounds.width) / 2, parentBounds.y + (parentBounds.height - shellBounds.height) / 2);
        }
        this.shell.setFocus();
        this.shell.open();
        this.shell.layout();
        // The close listener is added only after the shell is open; like the other listeners, it
        // receives this window.
        this.shell.addShellListener(new WindowCloseListener(this));
        while (!this.shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * The guard makes a call after disposal do nothing; disposing the shell also ends the event
     * loop in open, which then returns.
     */
    public final void close() {
        if (!this.shell.isDisposed()) {
            this.shell.close();
            this.shell.dispose();
        }
    }

    /**
     * Each check shows a dialog and returns while leaving the window open, so the user can correct
     * the form; no file or database work happens until every check has passed.
     */
    protected final void submit() {
        // All fourteen text fields must be non-empty, the confirmation fields included.
        if (TextUtils.isEmpty(this.keyPathText.getText()) || TextUtils.isEmpty(this.keyNameText.getText()) || TextUtils.isEmpty(this.keyPasswordText.getText()) || TextUtils.isEmpty(this.confirmKeyPasswordText.getText()) || TextUtils.isEmpty(this.aliasText.getText()) || TextUtils.isEmpty(this.aliasPasswordText.getText()) || TextUtils.isEmpty(this.confirmAliasPasswordText.getText()) || TextUtils.isEmpty(this.validityText.getText()) || TextUtils.isEmpty(this.authorText.getText()) || TextUtils.isEmpty(this.orgUnitText.getText()) || TextUtils.isEmpty(this.orgText.getText()) || TextUtils.isEmpty(this.cityText.getText()) || TextUtils.isEmpty(this.provinceText.getText()) || TextUtils.isEmpty(this.countryCodeText.getText())) {
            AxmlUtil.showError(this.shell, "系统提示", "输入内容不能为空");
            return;
        }
        // The same fourteen fields, passwords included, are then checked with
        // Util.containsSpecialChars.
        if (Util.containsSpecialChars(this.keyPathText.getText()) || Util.containsSpecialChars(this.keyNameText.getText()) || Util.containsSpecialChars(this.keyPasswordText.getText()) || Util.containsSpecialChars(this.confirmKeyPasswordText.getText()) || Util.containsSpecialChars(this.aliasText.getText()) || Util.containsSpecialChars(this.aliasPasswordText.getText()) || Util.containsSpecialChars(this.confirmAliasPasswordText.getText()) || Util.containsSpecialChars(this.validityText.getText()) || Util.containsSpecialChars(this.authorText.getText()) || Util.containsSpecialChars(this.orgUnitText.getText()) || Util.containsSpecialChars(this.orgText.getText()) || Util.containsSpecialChars(this.cityText.getText()) || Util.containsSpecialChars(this.provinceText.getText()) || Util.containsSpecialChars(this.countryCodeText.getText())) {
            AxmlUtil.showError(this.shell, "系统提示", "不能包含 \" ' ? < > | * 等特殊字符");
            return;
        }
        // String.equals makes this an exact, case-sensitive match between the password and its
        // confirmation.
        if (!this.keyPasswordText.getText().equals(this.confirmKeyPasswordText.getText())) {
            AxmlUtil.showError(this.shell, "系统提示", "keystore两次密码不一致");
            return;
        }
        if (!this.aliasPasswordText.getText().equals(this.confirmAliasPasswordText.getText())) {
            AxmlUtil.showError(this.shell, "系统提示", "别名两次密码不一致");
            return;
        }
        // Util.isNumber gates the validity value, which is still passed to createKeystore as text.
        if (!Util.isNumber(this.validityText.getText())) {
            AxmlUtil.showError(this.shell, "系统提示", "请输入正确的有效期");
            return;
        }
        String path = this.keyPathText.getText();
        String keyPath;
        // A separator is added only when the path does not already end with one: with "/" as the
        // separator, both "/home/keys" and "/home/keys/" plus "sign.keystore" give
        // "/home/keys/sign.keystore".
        if (path.lastIndexOf(File.separator) != path.length() - 1) {
            keyPath = path + File.separator + this.keyNameText.getText();
        } else {
            keyPath = path + this.keyNameText.getText();
        }
        // When no file exists at keyPath, the probe writes two bytes to it and deletes them at
        // once, so no probe bytes stay at keyPath when the keystore is created. An existing file is
        // only checked for write access and left as it is. A failed check stops before any
        // keystore work.
        File file = new File(keyPath);
        boolean existed = file.exists();
        // probe write access by writing a test file
        if (existed ? !file.canWrite() : !FileUtil.writeBytes(new byte[]{-1, -2}, file)) {
            AxmlUtil.showMessage(shell, "系统提示", "路径不存在或没有该路径的写入权限");
            return;
        }
        if (!existed) {
            file.delete();
        }
        // When this returns false, no row is written, and the form stays open with its inputs
        // intact.
        if (AxmlUtil.createKeystore(keyPath, this.keyPasswordText.getText(), this.aliasText.getText(), this.aliasPasswordText.getText(), this.authorText.getText(), this.orgUnitText.getText(), this.orgText.getText(), this.cityText.getText(), this.provinceText.getText(), this.countryCodeText.getText(), this.validityText.getText())) {
            // The fingerprint is read back from the new keystore using the store password and the
            // alias.
            String fingerprint = AxmlUtil.getFingerprint(keyPath, this.keyPasswordText.getText(), this.aliasText.getText());
            String key;
            //key由fingerprint+lname拼接生成
            key = fingerprint + AppConfig.getLoginName();
            int curkey;
            // Finds any signature of this login that is already marked as current (Curkey 1).
            List<SignInfo> list = DbMgr.getInstance().getDaoSession().getSignInfoDao().queryBuilder().where(SignInfoDao.Properties.Curkey.eq(Integer.valueOf(1)), SignInfoDao.Properties.Lname.eq(AppConfig.getLoginName())).list();
            // The first signature for a login becomes current, e.g. an empty list gives 1; later
            // signatures are stored with 0, so the existing current choice is kept.
            if (list.size() > 0) {
                curkey = 0;
            } else {
                curkey = 1;
            }
            // Arguments in order: key, fingerprint, login name, keystore path, store password,
            // alias, curkey and alias password.
            SignInfo info = new SignInfo(key, fingerprint, AppConfig.getLoginName(), keyPath, this.keyPasswordText.getText(), this.aliasText.getText(), Integer.valueOf(curkey), this.aliasPasswordText.getText());
            DbMgr.getInstance().getDaoSession().getSignInfoDao().insertOrReplace(info);
            // AppConfig receives the new info whether or not it was marked current.
            AppConfig.setSignInfo(info);
            AxmlUtil.showMessage(this.shell, "系统提示", "签名制作成功，已保存到签名配置表");
            // Disposing here ends the loop in open, which then returns to its caller.
            close();
        } else {
            AxmlUtil.showError(this.shell, "系统提示", "创建签名失败，请检查您的输入参数");
        }
    }
}
