/*
 * Static helpers that show the application's modal messages and act on the user's answer: binding
 * a close key to a frame or dialog, showing each server notification once, offering an update,
 * showing push content, and pointing users to a purchase page. The only shared state is in
 * AppState, which holds per-notification shown flags, the account id and the VIP info that picks
 * dialog variants. Each dialog method chooses a message and button set, shows it through
 * MessageBox or a dedicated dialog placed by WindowUtils, and opens a browser through
 * BrowserLauncher when the first or yes button is chosen.
 */
package com.qihoo.jiagu.desktop;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.ReportPoint;
import com.qihoo.jiagu.bean.NotiMsgInfo;
import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.bean.upload.liveCloud.LCUpload;
import com.qihoo.jiagu.channel.TaskResult;
import com.qihoo.jiagu.config.PlanEntry;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.ui.ChoicePanel;
import com.qihoo.jiagu.text.DialogOptions;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.ui.info2.UpdateDialog;
import com.qihoo.jiagu.ui.renew.NotiMsgDialog;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.VersionUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.apache.hc.core5.net.URIBuilder;

public class MessageDialogs {

    /**
     * Installs a window-wide key binding on the dialog's root pane when a dialog is given,
     * otherwise on the frame's; with both null nothing is bound. For the frame, showConfirmation
     * chooses between asking before quitting the whole process and only disposing the frame.
     */
    public static void bindCloseKey(JFrame owner, JDialog dialog, boolean showConfirmation) {
        JRootPane rootPane = null;
        AbstractAction closeAction = null;
        if (owner != null) {
            rootPane = owner.getRootPane();
            closeAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (showConfirmation) {
                        // The frame is the confirm dialog's parent only while it is active, so an
                        // inactive frame gets a confirm dialog with no owner.
                        int result = MessageBox.showConfirm(owner.isActive() ? owner : null, "确定要退出吗？");
                        if (result == JOptionPane.OK_OPTION) {
                            ReportUtil.report(ReportPoint.APP_EXIT);
                            owner.dispose();
                            // 2 & 5 evaluates to 0, so the process exits with status 0 after the
                            // exit report and the dispose.
                            System.exit(2 & 5);
                        }
                    } else {
                        owner.dispose();
                    }
                }
            };
        }
        // a dialog, when given, takes the binding instead of the frame
        if (dialog != null) {
            rootPane = dialog.getRootPane();
            closeAction = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    dialog.dispose();
                }
            };
        }
        // rootPane is non-null only when one of the branches above also set closeAction, so a null
        // action is never stored.
        if (rootPane != null) {
            KeyStroke closeKeyStroke = KeyStroke.getKeyStroke(TaskResult.decode((Object) ""));
            // Swing fires closeAction only if the value stored here equals the action-map key used
            // on the next line, because the input map yields a key that is then looked up in the
            // action map.
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(closeKeyStroke, LCUpload.decode(""));
            rootPane.getActionMap().put(TaskResult.decode((Object) ""), closeAction);
        }
    }

    /**
     * A null info, or a context list that allNull rejects, shows nothing.
     */
    public static void showNotifications(Component parent, NotiMsgInfo notifications) {
        try {
            if (notifications != null) {
                List<NotiMsgInfo.MsgContext> contexts = notifications.getContext();
                if (!ListUtils.allNull(contexts)) {
                    for (NotiMsgInfo.MsgContext value : contexts) {
                        // Two notifications with the same title share a digest, so only the first
                        // of them is ever shown.
                        String hash = Md5Util.getStringSha256Hex(value.getTitle());
                        // each notification is shown only once, keyed by its title hash
                        if (!AppState.isFlagEnabled(hash)) {
                            NotiMsgDialog notiMsgDialog = new NotiMsgDialog(value);

                            WindowUtils.setWindowLocation(notiMsgDialog, parent);
                            notiMsgDialog.setVisible(true);
                            // The flag is written after setVisible returns, so a failure while
                            // building or showing the dialog leaves that notification to be shown
                            // again on a later call.
                            AppState.setFlag(hash, true);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            MessageBox.showMessageWithTitle(null, LCUpload.decode(""), ex.toString());
            Log.exception(ex, TaskResult.decode((Object) ""));
        }
    }

    /**
     * Returns true only when an update dialog was obtained and made visible. A null releaseInfo
     * falls back to fetching the latest release, and both a missing release and a null dialog
     * count as already up to date.
     */
    public static boolean showVersionDialog(Component parent, VersionReleaseInfo releaseInfo, boolean showIfNoUpdate) {
        VersionReleaseInfo tempReleaseInfo;
        if (releaseInfo != null) {
            tempReleaseInfo = releaseInfo;
        } else {
            tempReleaseInfo = VersionUtil.getLatestRelease();
        }

        boolean result;
        if (tempReleaseInfo != null) {
            UpdateDialog updateDialog = UpdateDialog.getInstance(tempReleaseInfo);
            if (updateDialog != null) {
                // 2 & 5 is 0, which equals JOptionPane.OK_OPTION, so result is always true here
                // and the dialog is always shown.
                result = (2 & 5) == JOptionPane.OK_OPTION;
                WindowUtils.setWindowLocation(updateDialog, parent);
                updateDialog.setVisible(result);
                return result;
            } else {
                if (showIfNoUpdate) {
                    MessageBox.showInfo(parent, RuntimeInfo.suffixedPath + " 是最新版本。");
                }
            }
        } else {
            if (showIfNoUpdate) {
                MessageBox.showInfo(parent, RuntimeInfo.suffixedPath + " 是最新版本。");
            }
        }

        return false;
    }

    /**
     * A null pushContent throws on getTitle and lands in the catch, which shows the error in a
     * message box and logs it.
     */
    public static void showPushContent(Component parent, PushContent pushContent) {
        try {
            String title = pushContent.getTitle();
            String content = pushContent.getContent();
            String[] options = new String[] {LCUpload.decode(""), TaskResult.decode((Object) "")};
            int result = MessageBox.showTitledOptions(parent, title, content, options);
            // YES_OPTION is 0, so choosing the first of the two options opens the push page.
            if (result == JOptionPane.YES_OPTION) {
                ReportUtil.report(ReportPoint.PUSH_OPENED);
                URIBuilder builder = new URIBuilder(ServerUrls.pushPageUrl);
                builder.addParameter(LCUpload.decode(""), AppState.getAccountId());
                // The whole built URL is percent-decoded before opening, undoing the encoding the
                // builder applied to the account id parameter.
                BrowserLauncher.openBrowser(URLDecoder.decode(builder.toString(), StandardCharsets.UTF_8));
            }
            // Reported after either answer, so an opened push produces both an opened and a shown
            // report.
            ReportUtil.report(ReportPoint.PUSH_SHOWN);
        } catch (Exception ex) {
            MessageBox.showMessageWithTitle(null, TaskResult.decode((Object) ""), ex.toString());
            Log.exception(ex, LCUpload.decode(""));
        }
    }

    public static void showVersionDialogSilently(Component parent, VersionReleaseInfo task) {
        // !(2 < 9) is false, so no up-to-date message appears when there is no update; the update
        // dialog still opens if one is available.
        showVersionDialog(parent, task, !(2 < 9));
    }

    /**
     * Builds a message from the icon name at index and the entry's label, then may switch to an
     * alternative message, button set and URL; only result 0, the first button, opens the chosen
     * URL.
     */
    public static void showProductMessage(Component owner, int index, PlanEntry entry) {
        String iconName = ChoicePanel.ICON_NAMES.get(index);
        String message = String.format(TaskResult.decode((Object) ""),
                iconName, entry.getLabel());

        // The second format replaces the first whenever the icon name lacks the decoded marker.
        if (!iconName.contains(LCUpload.decode(""))) {
            message = String.format(TaskResult.decode((Object) ""),
                    iconName, entry.getLabel());
        }
        String[] buttons = DialogOptions.DEFAULT_BUTTONS;
        String url = ServerUrls.vipPackagesUrl;
        String buttonName = owner.getClass().getName();
        // split takes a regular expression, and 2 >> 1 is 1, so fields[fields.length - 1] keeps
        // the last segment.
        String[] fields = buttonName.split(LCUpload.decode(""));
        buttonName = fields[fields.length - (2 >> 1)];
        // the calling component's simple class name selects the alternative message
        if (buttonName.contains(TaskResult.decode((Object) "")) && AppState.getVipInfo().isAabVip()
                || buttonName.contains(LCUpload.decode(""))
                && AppState.getVipInfo().isApkVip()
                || buttonName.contains(TaskResult.decode((Object) ""))
                && AppState.getVipInfo().isHarmonyVip()
                || buttonName.contains(LCUpload.decode(""))
                && AppState.getVipInfo().isH5Vip()
                || buttonName.contains(TaskResult.decode((Object) ""))
                && AppState.getVipInfo().isH5Vip()
                || buttonName.contains(LCUpload.decode(""))
                && AppState.getVipInfo().isSdkVip()
                || buttonName.contains(TaskResult.decode((Object) ""))
                && AppState.getVipInfo().isHarmonyNextVip() ||

                buttonName.contains(LCUpload.decode(""))
                        && AppState.getVipInfo().isHarmonyNextVip()

                || buttonName.contains(TaskResult.decode((Object) ""))
                && !AppState.getVipInfo().hasAnyVip()) {

            // && binds tighter than ||, so each name test pairs only with the VIP check beside it,
            // and any one matching pair selects this branch.
            message = String.format(LCUpload.decode(""),
                    iconName, entry.getLabel());
            buttons = DialogOptions.ALT_BUTTONS;
            url = ServerUrls.defaultBaseUrlCopy;
        }

        int result = MessageBox.showOptions(owner, message, buttons);
        if (result == 0) {
            BrowserLauncher.openBrowser(url);
        }
    }

    /**
     * A null productType throws from the switch. NONE, and any constant without a case, leaves the
     * message blank, so no dialog is shown.
     */
    public static void showPurchaseHint(Component owner, ProductType productType) {
        String[] buttons = DialogOptions.DEFAULT_BUTTONS;
        StringBuilder message = new StringBuilder();
        switch (productType) {
            case AAB:
                // 0 == 0 always holds, so AAB breaks here and never falls through to the APK text.
                if (0 == 0) {
                    message.append("你还未购买AAB加固服务，购买后即可使用。");
                    break;
                }
            case APK:
                message.append("你还未购买APK插件加固服务，购买后即可使用。");
                break;
            case NONE:
                message.append("");
                break;
            case HARMONY:
                message.append("你还未购买鸿蒙应用加固服务，购买后即可使用。");
                break;

            case SDK:
                message.append("你还未购买安卓SDK加固服务，购买后即可使用。");
                break;
            case H5:
                message.append("你还未购买H5加固服务，购买后即可使用。");
                break;
            case MINI_PROGRAM:
                message.append("你还未购买小程序加固服务，购买后即可使用。");
                break;

            case HARMONY_NEXT:
                message.append("你还未购买鸿蒙NEXT应用加固服务，购买后即可使用。");
                break;
        }

        if (!StringUtils2.isBlank(message.toString())) {
            int result = MessageBox.showOptions(owner, message.toString(), buttons);
            // 2 & 5 is 0, so only the first button opens the purchase page.
            if ((2 & 5) == result) {
                BrowserLauncher.openBrowser(ServerUrls.vipPackagesUrl);
            }
        }
    }

    public static void showCurrentVersion(Component parent, boolean showIfNoUpdate) {
        // Passing null makes showVersionDialog fetch the latest release itself.
        showVersionDialog(parent, null, showIfNoUpdate);
    }
}
