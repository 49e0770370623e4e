/*
 * Acts as the process-wide default handler for uncaught exceptions: install records whatever
 * handler was set before and puts the single shared instance in its place. On a crash it reports
 * an unexpected-exit event and logs the error. It then calls report, which may upload a JSON crash
 * report and hands the throwable to a background thread that writes a timestamped log file. After
 * that a message box is shown, carrying the full stack trace only in the SDK debug environment,
 * and the process exits with status 13 if the user confirms or closes it.
 */
package com.qihoo.jiagu.crash;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.ReportEvent;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.SystemFingerprint;
import com.qihoo.jiagu.dialog.MessageBox;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import javax.crypto.NoSuchPaddingException;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile CrashReporter instance;
    /**
     * Handler that was in place before install ran; it is null when none was set.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashReporter getInstance() {
        if (instance == null) {
            synchronized (CrashReporter.class) {
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    private CrashReporter() {
    }

    public void install() {
        // Read before replacing the default, otherwise the saved handler would be this object
        // itself.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }


    @Override
    public void uncaughtException(Thread t, Throwable e) {
        ReportUtil.report(ReportEvent.UNEXPECTED_EXIT);
        Log.errorWithTags(e, TextDecoder.decode(""));
        // The previous handler is used only when report returns false; in that case no dialog is
        // shown and this method does not exit the process.
        if (!report(e)) {
            if (previousHandler != null) {
                previousHandler.uncaughtException(t, e);
                return;
            }
        }

        String message = "";
        // Outside the debug environment the dialog gets an empty message.
        if (EnvFlags.sdkDebugEnv) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            message = sw.toString();
        }

        int option = MessageBox.showMessage6(null, message);
        // Exit status 0xd is 13; any other choice in the dialog leaves the process running.
        if (option == javax.swing.JOptionPane.YES_OPTION || option == javax.swing.JOptionPane.CLOSED_OPTION) {
            System.exit(0xd);
        }
    }

    private boolean report(Throwable throwable) {
        // A null throwable writes no log and still counts as reported.
        if (throwable == null) {
            return true;
        }
        if (EnvFlags.verboseEnv) {
            final PayloadSender payloadSender = new PayloadSender();
            final CrashReport crashReport = new CrashReport();
            try {
                payloadSender.upload(crashReport.toJsonReport(throwable));
            } catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException e) {
                Log.errorWithTags(e, "");
            }
            // Pauses one second after the upload attempt, whether it succeeded or not, before the
            // log thread is started; an interrupt only ends the pause early.
            try {
                Thread.sleep(1000);
            } catch (final InterruptedException ignored) {
            }
        }
        // The log file is written on a separate thread, so report returns without waiting for it
        // and the dialog or exit can happen while it is still being written.
        new Thread(() -> {
            this.writeLog(throwable);
        }).start();
        return true;
    }

    // XORs the characters from the end with two alternating keys
    public static String decode(Object arg) {
        String source = (String) arg;
        int len = source.length();
        char[] target = new char[len];
        // For a three-character input, index 2 is XORed with 77, index 1 with 18 and index 0 with
        // 77 again; the break ends the walk on odd lengths. A null or non-String argument throws.
        for (int i = len - 1; i >= 0; ) {
            target[i] = (char) (source.charAt(i--) ^ 77);
            if (i < 0) break;
            target[i] = (char) (source.charAt(i--) ^ 18);
        }
        return new String(target);
    }

    private String formatStackTrace(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        // Closing the writer flushes it, so the returned text holds every trace printed above.
        pw.close();
        return sw.toString();
    }

    private void writeLog(Throwable throwable) {
        String stackTrace = formatStackTrace(throwable);
        // Log files go in a log subfolder of GlobalConfig.APP_DIR; mkdirs also creates missing
        // parent folders, and its result is not checked.
        String logFolder = GlobalConfig.APP_DIR + "log" + File.separator;
        File folder = new File(logFolder);
        if (!folder.exists() || !folder.isDirectory()) {
            folder.mkdirs();
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(StringDecoder.decode(""));
        DateTimeFormatter fmtDetail = DateTimeFormatter.ofPattern(TextDecoder.decode(""));
        LocalDateTime now = LocalDateTime.now();
        // The file name is the crash time run through the first pattern, so it depends only on
        // that moment.
        String destPath = logFolder + "" + formatter.format(now);
        // Joins, in order, the system fingerprint values, the system property values, the suffix
        // path and the detailed timestamp, each through its own format template, then appends the
        // stack trace.
        String report = "" +
                String.format(StringDecoder.decode(""),
                                String.join(TextDecoder.decode(""), SystemFingerprint.getInstance().getInfo().values())) +
                String.format(StringDecoder.decode(""),
                                String.join(TextDecoder.decode(""), RuntimeInfo.SYSTEM_PROPERTIES.values())) +
                String.format(StringDecoder.decode(""),
                                GlobalConfig.SUFFIX_PATH) +
                String.format(TextDecoder.decode(""),
                                fmtDetail.format(now)) + "" + stackTrace;
        // getBytes encodes with the platform default charset.
        byte[] contentBytes = report.getBytes();
        FileUtil.writeBytes(contentBytes, new File(destPath), false);
    }

    /**
     * Returns its argument unchanged.
     */
    public static String message(String s) {
        return s;
    }
}
