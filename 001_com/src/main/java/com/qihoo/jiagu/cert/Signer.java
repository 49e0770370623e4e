/*
 * Builds task log entries about signing for one package and file and passes them to TaskLogger.
 * Each public notify method picks a state pair and a rich or quiet form. Rich entries carry a
 * detail text chosen by isFull, and quiet entries carry only the recorded path.
 */
package com.qihoo.jiagu.cert;

import com.app.migration.loader.ApkStatusCodes;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.BaseRepository;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.DateUtils;

import lombok.AllArgsConstructor;
import lombok.Setter;

import org.apache.commons.io.FilenameUtils;

/**
 * 签名通知类
 */
@AllArgsConstructor
public class Signer {

    private ProductType taskType;

    private String packageName;

    private String filePath;

    @Setter
    private boolean isFull;

    /**
     * Starts with isFull false. Lombok's generated four-argument constructor takes it explicitly,
     * and the setter can change it before a notify call.
     */
    public Signer(ProductType taskType, String packageName, String filePath) {
        this(taskType, packageName, filePath, false);
    }

    /**
     * 发送通知
     */
    public void notifyDefault() {
        sendNotice(true, true);
    }

    public void notifyFull() {
        sendNotice(false, true);
    }

    /**
     * 从后向前逐字符异或解码，奇偶位使用不同的掩码
     */
    public static String xorDecode(Object str) {
        // Walks from the last character to the first, XOR-ing with 113 and 91 in turn, so the last
        // character always uses 113. For length 3, indexes 2 and 0 use 113 and index 1 uses 91.
        String source = (String) str;
        int length = source.length();
        char[] decodedChars = new char[length];
        int i = length - 1;
        while (i >= 0) {
            decodedChars[i] = (char) (source.charAt(i) ^ 113);
            i--;
            if (i < 0) {
                break;
            }
            decodedChars[i] = (char) (source.charAt(i) ^ 91);
            i--;
        }
        return new String(decodedChars);
    }


    /**
     * 发送简略通知
     */
    public void notifyQuiet() {
        sendNotice(true, false);
    }

    /**
     * 发送通知
     */
    private void sendNotice(boolean simple, boolean rich) {
        // simple picks DEFAULT or FULL, and rich false sends the quiet form instead. With isFull
        // set, details hold the current time, the state description and the recorded path;
        // otherwise they hold only the file name of filePath.
        ApkStatusCodes taskState = simple ? ApkStatusCodes.DEFAULT : ApkStatusCodes.FULL;
        if (!rich) {
            sendQuietNotice(simple);
            return;
        }

        String details;
        if (isFull) {
            details = String.format(BrowserLauncher.decode(""),
                                    DateUtils.formatNow(), taskState.getDescription(), AppState.getRecordedPath()
            );
        } else {
            details = String.format(BaseRepository.decodeString(""),
                                    FilenameUtils.getName(filePath)
            );

        }
        new TaskLogger().logWithTag(packageName, taskType, taskState, details);
    }

    /**
     * 发送简略通知
     */
    private void sendQuietNotice(boolean simple) {
        ApkStatusCodes taskState = simple ? ApkStatusCodes.QUIET_DEFAULT : ApkStatusCodes.QUIET_FULL;
        new TaskLogger().logWithTagDefault(packageName, taskType, taskState, AppState.getRecordedPath());
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decode(String s) {
        return s;
    }
}
