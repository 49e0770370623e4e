/*
 * Command-line entry point. The static block runs when the class is initialised, before main, and
 * sets several JVM system and security properties, two of them to RuntimeInfo.rootDir. main sends
 * two reports, records the start time in GlobalConfig.lastCheckTime and refuses any argument. It
 * then clears the tools directory and hands control to Launcher.run.
 */
package com.qihoo.jiagu;

import com.alveto.core.cert.StringDecoder;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.RuntimeInfo;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.ReportUtil;
import com.qihoo.jiagu.util.RequestSigner;
import com.qihoo.jiagu.util.ToolPaths;

import java.security.Security;

public class CmdMain {
    static {
        System.setProperty(StringDecoder.decode(""), RequestSigner.decodeString(""));
        System.setProperty(StringDecoder.decode(""), RequestSigner.decodeString(""));
        System.setProperty(StringDecoder.decode(""), RuntimeInfo.rootDir);
        System.setProperty(RequestSigner.decodeString(""), RuntimeInfo.rootDir);
        Security.setProperty(StringDecoder.decode(""), "");
        Security.setProperty(RequestSigner.decodeString(""), "");
    }

    public static void main(String[] args) {
        ReportUtil.report(ActionConstant.EXECUTE);
        GlobalConfig.lastCheckTime = System.currentTimeMillis();
        Log.warn("");
        ReportUtil.report(ActionConstant.START);
        // 5 & 2 is 0, so a single argument is enough to warn and exit with status 0, before
        // cleanup or Launcher.run.
        if (args.length > (5 & 2)) {
            Log.warn(RequestSigner.decodeString(""));
            System.exit(5 & 2);
        }
        ToolPaths.cleanToolsDir();
        Launcher.run();
    }

    public enum ReportActionType implements DeviceInfo {
        FIRST_CARD_CLICK,
        SECOND_CARD_CLICK,
        THIRD_CARD_CLICK,
        FOURTH_CARD_CLICK,
        FIFTH_CARD_CLICK,
        SIXTH_CARD_CLICK,
        SEVENTH_CARD_CLICK,
        EIGHTH_CARD_CLICK,
        NINTH_CARD_CLICK;

        @Override
        public int getCode() {
            // Codes follow declaration order, FIRST_CARD_CLICK 0 through NINTH_CARD_CLICK 8, so
            // reordering the constants changes the reported codes.
            return ordinal();
        }
    }
}
