package com.qihoo.jiagu.ui.table;

import com.app.migration.loader.ApkStatusCodes;

/**
 * 状态列的文字与图标状态：0 无图标，1 失败，2 完成
 */
final class DefaultConversions {

    private DefaultConversions() {
    }

    static String labelFor(int code) {
        for (ApkStatusCodes status : ApkStatusCodes.values()) {
            if (status.getCode() == code) {
                return status.getText();
            }
        }
        return "";
    }

    static int stateOf(String label) {
        if (label == null || label.isEmpty()) {
            return 0;
        }
        for (ApkStatusCodes status : ApkStatusCodes.values()) {
            if (label.startsWith(status.getText())) {
                return stateOf(status.getCode());
            }
        }
        return 0;
    }

    static int stateOf(int code) {
        if (code >= ApkStatusCodes.FAILED.getCode()) {
            return 1;
        }
        return ApkStatusCodes.isFinished(code) ? 2 : 0;
    }
}
