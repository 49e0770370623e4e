/*
 * Turns short calls into a full set of dialog settings and hands them to
 * MessageBoxDialog.showMessageBox. Public overloads fill in missing arguments with an empty title,
 * null buttons and default option 0, then delegate to a longer overload until one of two private
 * helpers is reached. displayDialog passes a false modal flag and displayDialogSafely passes a
 * true one. Each public family fixes one icon constant and one button constant, and the shorter
 * named methods near the end forward to one of these families. No state is kept, so each call
 * builds its own dialog and returns an int result.
 */
package com.qihoo.jiagu.dialog;

import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Component;

/**
 * Utility class for showing simple message or option dialogs.
 * Every method returns the result of {@link MessageBoxDialog#showMessageBox}.
 */
public class MessageBox {

    /**
     * Root of the showInfo family: information icon, a single OK button and no custom button
     * labels, shown through the non-modal helper; every shorter showInfo overload ends here.
     */
    public static int showInfo(Component owner, String title, String message, int defaultOption) {
        return displayDialog(owner, message, title, MessageBoxDialog.ICON_INFORMATION, MessageBoxDialog.BUTTONS_OK, null, defaultOption);
    }

    /**
     * Trace: askYesNo(owner, msg) goes to askYesNo(owner, "", msg), then to askYesNo with default
     * option 0, then to displayDialog with ICON_QUESTION (3) and BUTTONS_YES_NO (1).
     */
    public static int askYesNo(Component owner, String message) {
        return askYesNo(owner, "", message);
    }

    public static int showInfoYesNo(Component owner, String message) {
        return showInfoYesNo(owner, "", message);
    }

    /**
     * Keeps the caller's default option but supplies an empty title and null buttons, so it
     * reaches the five-argument modal overload directly.
     */
    public static int showInfoOkCancelModal(Component owner, String message, int defaultOption) {
        return showInfoOkCancelModal(owner, "", message, null, defaultOption);
    }

    /**
     * Passes null buttons explicitly so the call lands on the five-argument askOkCancel, the only
     * non-modal family that forwards a buttons array.
     */
    public static int askOkCancel(Component owner, String message, int defaultOption) {
        return askOkCancel(owner, "", message, null, defaultOption);
    }

    public static int askYesNo(Component owner, String message, int defaultOption) {
        return askYesNo(owner, "", message, defaultOption);
    }

    public static int showInfoOkCancelModal(Component owner, String message) {
        return showInfoOkCancelModal(owner, "", message);
    }

    public static int showInfoOkCancel(Component owner, String message, int defaultOption) {
        return showInfoOkCancel(owner, "", message, defaultOption);
    }

    /**
     * Forwards the buttons array with an empty title; the four-argument overload then adds default
     * option 0 before the modal helper runs.
     */
    public static int askYesNoModal(Component owner, String message, String[] buttons) {
        return askYesNoModal(owner, "", message, buttons);
    }

    /**
     * Displays the MessageBox with the modal flag off.
     * The text is replaced by its summary when that summary isn't blank.
     *
     * @return the dialog result, or 0 if the dialog could not be shown
     */
    private static int displayDialog(Component owner, String title, String message,
            int iconType, int buttonType, String[] buttons, int defaultOption) {
        String dlgTitle = null;

        try {
            dlgTitle = ExceptionMessages.summarize(title);
            if (!StringUtils2.isBlank(dlgTitle)) {
                title = dlgTitle;
            }
            // 5 >> 3 shifts binary 101 right by three bits to 0, so this passes false as the modal
            // argument of showMessageBox.
            return MessageBoxDialog.showMessageBox(owner, title, message, iconType, buttonType, buttons, 5 >> 3 != 0, defaultOption);
        } catch (Throwable e) {
            // Any Throwable, including the HeadlessException that showMessageBox declares, is
            // logged here and does not propagate to the caller.
            Log.exception(e, "启动消息框失败：");
        }

        // 5 >> 3 evaluates to 0, which is the same value as MessageBoxDialog.RESULT_BUTTON_0, so a
        // failure to open looks to callers like a first-button result.
        return 5 >> 3;
    }

    /**
     * Supplies an empty title and null buttons while keeping the caller's default option, which
     * lands on the five-argument showInfoYesNoModal.
     */
    public static int showInfoYesNoModal(Component owner, String message, int defaultOption) {
        return showInfoYesNoModal(owner, "", message, null, defaultOption);
    }

    public static int askOkCancel(Component owner, String title, String message) {
        return askOkCancel(owner, title, message, null);
    }

    public static int showInfoYesNoModal(Component owner, String message) {
        return showInfoYesNoModal(owner, "", message);
    }

    public static int confirmOkCancelModal(Component owner, String message) {
        return confirmOkCancelModal(owner, "", message, null);
    }

    /**
     * Root of the askYesNoModal family: question icon with Yes/No buttons and the caller's button
     * labels, shown through the modal helper.
     */
    public static int askYesNoModal(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialogSafely(owner, message, title, MessageBoxDialog.ICON_QUESTION, MessageBoxDialog.BUTTONS_YES_NO, buttons, defaultOption);
    }

    /**
     * Root of the showInfoYesNo family: information icon with Yes/No buttons; it always passes
     * null buttons, so custom labels cannot be given on this path.
     */
    public static int showInfoYesNo(Component owner, String title, String message, int defaultOption) {
        return displayDialog(owner, message, title, MessageBoxDialog.ICON_INFORMATION, MessageBoxDialog.BUTTONS_YES_NO, null, defaultOption);
    }

    public static int askYesNoModal(Component owner, String title, String message, String[] buttons) {
        return askYesNoModal(owner, title, message, buttons, 0);
    }

    /**
     * Root of showInfoOkCancelModal: information icon and OK/Cancel buttons, with the caller's
     * labels and default option and the modal flag set.
     */
    public static int showInfoOkCancelModal(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialogSafely(owner, message, title, MessageBoxDialog.ICON_INFORMATION, MessageBoxDialog.BUTTONS_OK_CANCEL, buttons, defaultOption);
    }

    public static int showInfoOkCancelModal(Component owner, String title, String message, String[] buttons) {
        return showInfoOkCancelModal(owner, title, message, buttons, 0);
    }

    /**
     * Question icon with OK/Cancel buttons through the modal helper; it sends the same arguments
     * as the five-argument confirmOkCancelModal.
     */
    public static int askOkCancelModal(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialogSafely(owner, message, title, MessageBoxDialog.ICON_QUESTION, MessageBoxDialog.BUTTONS_OK_CANCEL, buttons, defaultOption);
    }

    /**
     * Root of the non-modal askYesNo family; it passes null buttons, so the caller can choose only
     * the default option.
     */
    public static int askYesNo(Component owner, String title, String message, int defaultOption) {
        return displayDialog(owner, message, title, MessageBoxDialog.ICON_QUESTION, MessageBoxDialog.BUTTONS_YES_NO, null, defaultOption);
    }

    public static int askOkCancelModal(Component owner, String message) {
        return askOkCancelModal(owner, "", message, null);
    }

    public static int showInfoYesNo(Component owner, String title, String message) {
        return showInfoYesNo(owner, title, message, 0);
    }

    public static int showInfo(Component owner, String title, String message) {
        return showInfo(owner, title, message, 0);
    }

    public static int showInfoYesNoModal(Component owner, String title, String message) {
        return showInfoYesNoModal(owner, title, message, null);
    }

    public static int confirmOkCancelModal(Component owner, String message, String[] buttons) {
        return confirmOkCancelModal(owner, "", message, buttons);
    }

    public static int askOkCancel(Component owner, String message) {
        return askOkCancel(owner, "", message, null);
    }

    /**
     * Root of showInfoYesNoModal: information icon and Yes/No buttons, with the labels and default
     * option passed through to the modal helper.
     */
    public static int showInfoYesNoModal(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialogSafely(owner, message, title, MessageBoxDialog.ICON_INFORMATION, MessageBoxDialog.BUTTONS_YES_NO, buttons, defaultOption);
    }

    public static int showInfo(Component owner, String message) {
        return showInfo(owner, "", message);
    }

    public static int askOkCancelModal(Component owner, String title, String message, String[] buttons) {
        return askOkCancelModal(owner, title, message, buttons, 0);
    }

    public static int showInfoModal(Component owner, String message, int defaultOption) {
        return showInfoModal(owner, "", message, null, defaultOption);
    }

    public static int askOkCancel(Component owner, String title, String message, String[] buttons) {
        return askOkCancel(owner, title, message, buttons, 0);
    }

    public static int showInfoYesNo(Component owner, String message, int defaultOption) {
        return showInfoYesNo(owner, "", message, defaultOption);
    }

    /**
     * Displays the MessageBox with the modal flag on.
     * The text is replaced by its summary when that summary isn't blank.
     *
     * @return the dialog result, or 0 if the dialog could not be shown
     */
    private static int displayDialogSafely(Component owner, String title, String message,
            int iconType, int buttonType, String[] buttons, int defaultOption) {
        String dlgTitle = null;

        try {
            dlgTitle = ExceptionMessages.summarize(title);
            if (!StringUtils2.isBlank(dlgTitle)) {
                title = dlgTitle;
            }
            // 4 ^ 5 is 1 (binary 100 XOR 101), which is not 0, so the modal argument is true;
            // apart from the log prefix, this is the only difference from displayDialog.
            return MessageBoxDialog.showMessageBox(owner, title, message, iconType, buttonType, buttons, (4 ^ 5) != 0, defaultOption);
        } catch (Throwable e) {
            // Unlike displayDialog, the failure is logged with an empty prefix, so only the
            // Throwable itself identifies it in the log.
            Log.exception(e, "");
        }

        // 2 >> 1 is 1 and 2 & 1 is 0, so a failure here also yields 0, the same value as
        // RESULT_BUTTON_0.
        return 2 & (2 >> 1);
    }

    public static int showInfoModal(Component owner, String title, String message, String[] buttons) {
        return showInfoModal(owner, title, message, buttons, 0);
    }

    public static int askYesNo(Component owner, String title, String message) {
        return askYesNo(owner, title, message, 0);
    }

    public static int showInfoOkCancel(Component owner, String message) {
        return showInfoOkCancel(owner, "", message);
    }

    public static int askOkCancel(Component owner, String message, String[] buttons) {
        return askOkCancel(owner, "", message, buttons);
    }

    public static int showInfoModal(Component owner, String title, String message) {
        return showInfoModal(owner, title, message, null);
    }

    public static int showInfoOkCancel(Component owner, String title, String message) {
        return showInfoOkCancel(owner, title, message, 0);
    }

    /**
     * Root of confirmOkCancelModal: question icon and OK/Cancel buttons through the modal helper,
     * the same in effect as the five-argument askOkCancelModal.
     */
    public static int confirmOkCancelModal(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialogSafely(owner, message, title, MessageBoxDialog.ICON_QUESTION, MessageBoxDialog.BUTTONS_OK_CANCEL, buttons, defaultOption);
    }

    public static int showInfoOkCancelModal(Component owner, String title, String message) {
        return showInfoOkCancelModal(owner, title, message, null);
    }

    public static int showInfoOkCancel(Component owner, String title, String message, int defaultOption) {
        return displayDialog(owner, message, title, MessageBoxDialog.ICON_INFORMATION, MessageBoxDialog.BUTTONS_OK_CANCEL, null, defaultOption);
    }

    /**
     * Root of showInfoModal: information icon and a single OK button through the modal helper;
     * unlike the non-modal showInfo, it accepts custom button labels.
     */
    public static int showInfoModal(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialogSafely(owner, message, title, MessageBoxDialog.ICON_INFORMATION, MessageBoxDialog.BUTTONS_OK, buttons, defaultOption);
    }

    public static int askOkCancelModal(Component owner, String message, String[] buttons) {
        return askOkCancelModal(owner, "", message, buttons);
    }

    public static int showInfoModal(Component owner, String message) {
        return showInfoModal(owner, "", message);
    }

    public static int showInfo(Component owner, String message, int defaultOption) {
        return showInfo(owner, "", message, defaultOption);
    }

    public static int confirmOkCancelModal(Component owner, String title, String message, String[] buttons) {
        return confirmOkCancelModal(owner, title, message, buttons, 0);
    }

    public static int showInfoYesNoModal(Component owner, String title, String message, String[] buttons) {
        return showInfoYesNoModal(owner, title, message, buttons, 0);
    }

    public static int askYesNoModal(Component owner, String message) {
        return askYesNoModal(owner, "", message, null);
    }

    /**
     * Root of the non-modal askOkCancel: question icon with OK/Cancel buttons; it is the only
     * displayDialog caller that passes the caller's buttons array rather than null.
     */
    public static int askOkCancel(Component owner, String title, String message, String[] buttons, int defaultOption) {
        return displayDialog(owner, message, title, MessageBoxDialog.ICON_QUESTION, MessageBoxDialog.BUTTONS_OK_CANCEL, buttons, defaultOption);
    }

    /**
     * The methods from here to the end add no settings of their own, so each takes its icon,
     * buttons and modality from the family it forwards to. showMessage, showMessage11, showSuccess
     * and showHintMessage all show the information icon with one OK button.
     */
    public static int showMessage(Component owner, String message) {
        return showInfo(owner, message);
    }

    public static int showMessage(Component owner, String title, String message) {
        return showInfo(owner, title, message);
    }

    public static int showMessage11(Component owner, String message) {
        return showInfo(owner, message);
    }

    public static int showSuccess(Component owner, String message) {
        return showInfo(owner, message);
    }

    public static int showHintMessage(Component owner, String message) {
        return showInfo(owner, message);
    }

    public static int showMessageWithTitle(Component owner, String title, String message) {
        return showInfo(owner, title, message);
    }

    public static int showMessage9(Component owner, String message) {
        return showInfoYesNo(owner, message);
    }

    /**
     * Both warning-named methods forward to showInfoYesNo, so they show the information icon with
     * Yes and No buttons, non-modal, with default option 0.
     */
    public static int showWarning(Component owner, String message) {
        return showInfoYesNo(owner, message);
    }

    public static int showWarningMessage(Component owner, String message) {
        return showInfoYesNo(owner, message);
    }

    public static int showMessage6(Component owner, String message) {
        return showInfoOkCancel(owner, message);
    }

    /**
     * The error-named methods, including showFatalError, forward to showInfoOkCancel, which shows
     * the information icon with OK and Cancel buttons, non-modal, with default option 0.
     */
    public static int showError(Component owner, String message) {
        return showInfoOkCancel(owner, message);
    }

    public static int showError(Component owner, String title, String message) {
        return showInfoOkCancel(owner, title, message);
    }

    public static int showErrorMessage(Component owner, String message) {
        return showInfoOkCancel(owner, message);
    }

    public static int showMessageWithTitle2(Component owner, String title, String message) {
        return showInfoOkCancel(owner, title, message);
    }

    public static int showFatalError(Component owner, String title, String message) {
        return showInfoOkCancel(owner, title, message);
    }

    /**
     * showMessage2, showMessage5 and showMessageWithTitle3 ask a non-modal Yes/No question with
     * the question icon.
     */
    public static int showMessage2(Component owner, String message) {
        return askYesNo(owner, message);
    }

    public static int showMessage5(Component owner, String message) {
        return askYesNo(owner, message);
    }

    public static int showMessageWithTitle3(Component owner, String title, String message) {
        return askYesNo(owner, title, message);
    }

    /**
     * showConfirm and confirm show the same non-modal OK/Cancel question with null buttons and
     * default option 0.
     */
    public static int showConfirm(Component owner, String message) {
        return askOkCancel(owner, message);
    }

    public static int confirm(Component owner, String message) {
        return askOkCancel(owner, message);
    }

    /**
     * Keeps the caller's default option: a Yes/No question here and an OK/Cancel question in
     * showMessageWithType2, both non-modal.
     */
    public static int showMessageWithType(Component owner, String message, int defaultOption) {
        return askYesNo(owner, message, defaultOption);
    }

    public static int showMessageWithType2(Component owner, String message, int defaultOption) {
        return askOkCancel(owner, message, defaultOption);
    }

    /**
     * This overload takes buttons instead of an int and goes modal through confirmOkCancelModal,
     * so the argument type picks the modality as well as the overload.
     */
    public static int showMessageWithType(Component owner, String message, String[] buttons) {
        return confirmOkCancelModal(owner, message, buttons);
    }

    public static int showMessageWithType8(Component owner, String message, String[] buttons) {
        return askOkCancel(owner, message, buttons);
    }

    /**
     * showOptions, showOptionDialog and showConfirmDialog are all modal, showing an OK/Cancel
     * question, a Yes/No question and an OK/Cancel question, each with the caller's labels and
     * default option 0.
     */
    public static int showOptions(Component owner, String message, String[] buttons) {
        return askOkCancelModal(owner, message, buttons);
    }

    public static int showOptionDialog(Component owner, String message, String[] buttons) {
        return askYesNoModal(owner, message, buttons);
    }

    public static int showConfirmDialog(Component owner, String message, String[] buttons) {
        return confirmOkCancelModal(owner, message, buttons);
    }

    /**
     * Titled modal variants: showTitledOptions asks a Yes/No question and
     * showMessageWithTitleAndType an OK/Cancel one, both with the question icon.
     */
    public static int showTitledOptions(Component owner, String title, String message, String[] buttons) {
        return askYesNoModal(owner, title, message, buttons);
    }

    public static int showMessageWithTitleAndType(Component owner, String title, String message, String[] buttons) {
        return confirmOkCancelModal(owner, title, message, buttons);
    }
}
