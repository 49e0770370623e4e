/*
 * Maps a push JSON payload onto an id, display and auth flags, a timer and a title and content
 * pair. The nested timer and context objects are created up front, so the flattening getters
 * return defaults when those keys are missing.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class PushContent {

    @JsonAlias("qid")
    private String qId = "";
    @JsonAlias("is_show")
    private Boolean displayControl = false;
    @JsonAlias("auth")
    private Boolean authStatus = false;
    @JsonAlias("timer")
    private TimerConfig timerConfig = new TimerConfig();
    @JsonAlias("context")
    private PushContext context = new PushContext();

    @Data
    private static class TimerConfig {
        /**
         * Used when the payload has no timer block or no delay inside it.
         */
        private int delay = 3600000;
    }

    @Data
    private static class PushContext {
        private String title = "";
        private String content = "";
    }

    public String getContent() {
        return context.getContent();
    }

    public String getTitle() {
        return context.getTitle();
    }

    public int getTimerDelay() {
        return timerConfig.getDelay();
    }

    // XOR-decodes each character in place, walking from the end and alternating two keys.
    public static String decodeString(Object encoded) {
        // Keys alternate from the last index backwards: for length 3, indices 2 and 0 use 69 and
        // index 1 uses 105.
        int mMagic = 69;
        int nMagic = 105;
        // A non-String argument throws ClassCastException, and an empty string yields an empty
        // result.
        String src = (String) encoded;
        char[] dst = new char[src.length()];
        int i = src.length() - 1;
        while (i >= 0) {
            dst[i] = (char) (src.charAt(i) ^ mMagic);
            i--;
            if (i < 0) {
                break;
            }
            dst[i] = (char) (src.charAt(i) ^ nMagic);
            i--;
        }
        return new String(dst);
    }

    public static String decode(String s) {
        return s;
    }
}
