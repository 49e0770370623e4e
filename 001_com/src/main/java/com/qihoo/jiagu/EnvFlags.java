/*
 * Reads four boolean switches from environment variables once, at class initialisation. An unset
 * variable yields the given default; a set one is true only when it equals one fixed decoded
 * value.
 */
package com.qihoo.jiagu;

import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.bean.upload.tools.SHA1Util;

public class EnvFlags {
    /**
     * Defaults are false for the first three, since (2 & 5), (3 ^ 3) and (3 & 4) are all 0, and
     * true for verboseEnv. The last two are not final.
     */
    public static final boolean testEnv = isEnvFlagSet(AccountPhoneBoundInfo.decodeString(""), (2 & 5) != 0);
    public static final boolean productionEnv = isEnvFlagSet(SHA1Util.decode(""), (3 ^ 3) != 0);
    public static boolean sdkDebugEnv = isEnvFlagSet(AccountPhoneBoundInfo.decodeString(""), (3 & 4) != 0);
    public static boolean verboseEnv = isEnvFlagSet(SHA1Util.decode(""), true);

    private static boolean isEnvFlagSet(String name, boolean defaultValue) {
        if (System.getenv(name) == null) {
            return defaultValue;
        }
        return System.getenv(name).equals(SHA1Util.decode(""));
    }
}
