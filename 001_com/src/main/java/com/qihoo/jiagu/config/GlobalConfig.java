package com.qihoo.jiagu.config;

import com.alveto.core.cert.HexUtils;
import com.alveto.core.cert.StringDecoder;
import com.ixlanix.core.verify.SigningBlockVerifier;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.desktop.BrowserLauncher;
import com.qihoo.jiagu.task.info.RecordQuery;
import com.qihoo.jiagu.task.keys.KeyStrings;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GlobalConfig {
    public static final String APP_DIR = System.getProperty("user.dir") + File.separator;
    public static final String SUFFIX_PATH = "";
    public static String currentUser = "";
    public static final String FONT_NAME = "";
    public static String cachedToken = "";
    public static String buildTag = "";
    public static boolean debugMode = false;
    public static long lastCheckTime;
    public static final List<String> PACKAGE_NAMES = new ArrayList<>();
    public static final List<String> PLUGIN_FILE_NAMES = new ArrayList<>();
    public static final Map<String, Boolean> FEATURE_FLAGS = new HashMap<>();
    public static final Map<String, Integer> CACHE_TTL_MS = new HashMap<>();
    public static final Map<String, Integer> SERVICE_PORTS = new LinkedHashMap<>();
    public static final Map<String, Integer> CONFIG_FLAGS = new LinkedHashMap<>();

    static {
        // connect, socket, upload and SDK upload time limits (ms)
        CACHE_TTL_MS.put(BrowserLauncher.decode((Object) ""), 10000);
        CACHE_TTL_MS.put(HexUtils.decodeText(""), 30000);
        CACHE_TTL_MS.put(RecordQuery.readPackageStream(""), 30000);
        CACHE_TTL_MS.put(SigningBlockVerifier.decode(""), 30000);
        // signing with the stored keys of each kind
        FEATURE_FLAGS.put(DbUtil.xorChars(""), true);
        FEATURE_FLAGS.put(StringDecoder.decode(""), true);
        // mini-program targets, as TaskFiller names them
        CONFIG_FLAGS.put(KeyStrings.unscramble(""), 1);
        CONFIG_FLAGS.put(StringDecoder.decodeString((Object) ""), 2);
        // H5 targets, as TaskFiller names them
        SERVICE_PORTS.put(StringDecoder.decodeString((Object) ""), 3);
        SERVICE_PORTS.put(KeyStrings.unscramble(""), 4);
        SERVICE_PORTS.put(StringDecoder.decodeString((Object) ""), 5);
        SERVICE_PORTS.put(KeyStrings.unscramble(""), 6);
        SERVICE_PORTS.put(StringDecoder.decodeString((Object) ""), 7);
    }
}
