/*
 * Carries upload tuning values set in the constructor: a time limit from global configuration, a
 * queue size, a retry base, a file-size threshold of 1024, and candidate names that are filled in
 * only when auto-signing is off.
 */
package com.qihoo.jiagu.bean.upload;

import com.ixlanix.core.verify.SigningBlockVerifier;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.ui.config2.TemplateDownloader;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;
import lombok.Setter;

public class SDKUploadControl {
    @Getter
    private int maxTime;
    @Getter
    private int queueNum;
    @Setter
    private String candidateNames;
    private static String defaultDomain = "";
    @Getter
    private int fileSizeThreshold;
    private int uploadLimit = 1;
    private int maxRetryBase;

    public static void setDefaultDomain(String defaultDomain) {
        SDKUploadControl.defaultDomain = defaultDomain;
    }

    public SDKUploadControl() {
        maxTime = GlobalConfig.CACHE_TTL_MS.get(SigningBlockVerifier.decode(""));
        // queueNum and maxRetryBase both start at 3, so getMaxRetry returns 4.
        queueNum = maxRetryBase = 3;
        fileSizeThreshold = 1024;
        candidateNames = (!AppState.isAutoSign() ? TemplateDownloader.xorDecrypt("") : "");
    }

    public String getCandidateNames() {
        // A blank value is returned as null, so callers need to test only one case.
        if (StringUtils2.isBlank(candidateNames)) {
            return null;
        }

        return candidateNames;
    }

    public int getMaxRetry(){
        return maxRetryBase + 1;
    }
}
