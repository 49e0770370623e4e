package com.qihoo.jiagu.ui;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.db.dao2.ClientConfigRepository;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.desktop.WindowUtils;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.callback.LoginCallback;
import com.qihoo.jiagu.network.parser.account.QucLoginParser;
import com.qihoo.jiagu.network.upload.UploadApi;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**
 * Sign-in window. It returns 2 to the launcher when the account is signed in (the main window opens
 * next) and 0 when it is closed.
 */
public class ConfigFrame extends JFrame {
    static final Object LOCK = new Object();
    static AtomicInteger launchResult;
    static boolean dragging;
    static final Point dragOffset = new Point();
    private static boolean autoLoginTried;

    StyledTextField userField;
    JPasswordField passwordField;
    StyledCheckBox savePwdBox;
    StyledCheckBox autoLoginBox;
    RoundButton loginButton;
    StyledTextField captchaField;
    JLabel iconLabel;
    String vipLevel;
    private boolean finished;

    private ConfigFrame() {
        setTitle(RuntimeInfo.APP_TITLE);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        setSize(380, 552);
        WindowUtils.setWindowLocation(this, null);

        JPanel form = new JPanel(new GridLayout(10, 1, 0, 10));
        form.setBackground(Color.WHITE);
        form.setBorder(BorderFactory.createEmptyBorder(40, 40, 40, 40));
        form.add(new JLabel(""));
        userField = new StyledTextField();
        form.add(userField);
        form.add(new JLabel(""));
        passwordField = new ClipboardPasswordField();
        form.add(passwordField);
        JPanel captchaRow = new JPanel(new GridLayout(1, 2, 10, 0));
        captchaRow.setOpaque(false);
        captchaField = new StyledTextField();
        captchaRow.add(captchaField);
        iconLabel = new JLabel();
        captchaRow.add(iconLabel);
        form.add(captchaRow);
        savePwdBox = new StyledCheckBox("", false);
        form.add(savePwdBox);
        autoLoginBox = new StyledCheckBox("", false);
        form.add(autoLoginBox);
        loginButton = new RoundButton("");
        loginButton.setArcSize(40);
        loginButton.addActionListener(e -> signIn());
        form.add(loginButton);
        form.add(new LinkLabel2("", ServerUrls.registerUrl));
        form.add(new LinkLabel2("", ServerUrls.findPasswordUrl));
        setContentPane(form);
        getRootPane().setDefaultButton(loginButton);

        addWindowListener(new ExitWindowListener(this));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOffset.setLocation(e.getPoint());
                dragging = true;
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragging = false;
            }
        });
        addMouseMotionListener(new FrameDragListener(this));
    }

    public static int launchConfigWindow(final AtomicInteger result) {
        try {
            launchResult = result;
            SwingUtilities.invokeLater(() -> {
                ConfigFrame frame = new ConfigFrame();
                frame.setVisible(true);
                frame.loadLoginConfig();
                if (!autoLoginTried && frame.autoLoginBox.isSelected()) {
                    frame.signIn();
                }
                autoLoginTried = true;
            });
            synchronized (LOCK) {
                while (launchResult.get() == 1) {
                    LOCK.wait();
                }
            }
        } catch (Exception ex) {
            Log.exception(ex, "");
            launchResult.set(0);
        }
        return launchResult.get();
    }

    private void loadLoginConfig() {
        try {
            List<ConfigClient> clients = ClientConfigRepository.getInstance().listByLastLogin();
            if (ListUtils.isEmptyCollection(clients)) {
                return;
            }
            ConfigClient client = clients.get(0);
            userField.setText(client.getUserName());
            ConfigClient.ClientLoginConfig loginConfig = ClientConfigRepository.getInstance().parseLoginConfig(client);
            if (loginConfig != null) {
                savePwdBox.setSelected(Boolean.TRUE.equals(loginConfig.getSavePwd()));
                autoLoginBox.setSelected(Boolean.TRUE.equals(loginConfig.getAutoLogin()));
            }
            if (savePwdBox.isSelected() && !StringUtils2.isBlank(client.getPassword())) {
                AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
                passwordField.setText(AesCipher.decrypt(client.getPassword()));
            }
        } catch (Exception e) {
            Log.exception(e, "");
        }
    }

    void signIn() {
        final String userName = userField.getText().trim();
        final String password = new String(passwordField.getPassword());
        if (StringUtils2.isBlank(userName) || StringUtils2.isBlank(password)) {
            MessageBox.showInfo(this, "");
            return;
        }
        loginButton.setEnabled(false);
        UploadApi.submitWithFile(userName, password, captchaField.getText().trim(), vipLevel, new LoginCallback() {
            @Override
            public void onSuccess(String response) {
                SwingUtilities.invokeLater(() -> {
                    loginButton.setEnabled(true);
                    QucLoginParser parser = new QucLoginParser();
                    parser.parse(response);
                    UserRegistrationInfo info = parser.getUserRegistrationInfo();
                    if (parser.getErrorCode() != 0 || info == null) {
                        refused(parser.getErrorMsg());
                        return;
                    }
                    signedIn(userName, password, info);
                });
            }

            @Override
            public void onFailure(int code, String message) {
                SwingUtilities.invokeLater(() -> {
                    loginButton.setEnabled(true);
                    refused(message);
                });
            }
        });
    }

    private void refused(String message) {
        MessageBox.showInfo(this, message);
        loadCaptcha();
    }

    /** After a refused sign-in: fetches a captcha image; ImageLoadTask puts it and its key into the window. */
    private void loadCaptcha() {
        try {
            File image = File.createTempFile("captcha", ".png");
            UploadApi.uploadFile(image.getPath(), new ImageLoadTask(this));
        } catch (IOException e) {
            Log.exception(e, "");
        }
    }

    private void signedIn(String userName, String password, UserRegistrationInfo info) {
        AppState.setRegistrationInfo(info);
        AppState.setLastPackage(info.getQid());
        AppState.setAccountId(info.getQid());
        AppState.setPackageName(userName);
        AppState.setSavedDir(info.getKey());
        AppState.setAutoSign(info.isAutoSign());
        AppState.setLoggedIn(true);
        GlobalConfig.currentUser = userName;
        loadClientConfig(ClientConfigRepository.getInstance().findCurrentClient());

        ConfigClient client = new ConfigClient(info.getQid(), userName, "");
        if (savePwdBox.isSelected()) {
            AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
            client.setPassword(AesCipher.encrypt(password));
        }
        client.setLoginConfig(new ConfigClient.ClientLoginConfig(savePwdBox.isSelected(), autoLoginBox.isSelected(),
                System.currentTimeMillis()));
        ClientConfigRepository.getInstance().saveClient(client, null);
        ClientConfigRepository.getInstance().updateLoginConfigIfChanged(client);
        ClientConfigUtils.saveClientConfig(0);
        finish(2);
    }

    private static void loadClientConfig(ConfigClient stored) {
        ConfigClient.ClientBasicConfig basicConfig = ClientConfigRepository.getInstance().parseBasicConfig(stored);
        if (basicConfig != null) {
            if (!StringUtils2.isBlank(basicConfig.getOutputPath())) {
                AppState.setOutputPath(basicConfig.getOutputPath());
            }
            AppState.setEnabled(Boolean.TRUE.equals(basicConfig.getRoundUi()));
        }
        if (stored != null && !StringUtils2.isBlank(stored.getAccessConfig(true))) {
            try {
                AppState.setToken(new JsonMapper().readValue(stored.getAccessConfig(true),
                        ConfigClient.ClientAccessConfig.class).getToken());
            } catch (Exception e) {
                Log.exception(e, "");
            }
        }
    }

    private void finish(int code) {
        if (finished) {
            return;
        }
        finished = true;
        synchronized (LOCK) {
            launchResult.set(code);
            LOCK.notify();
        }
        dispose();
    }
}
