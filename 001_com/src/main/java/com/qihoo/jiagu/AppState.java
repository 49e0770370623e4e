/*
 * Process-wide session state, kept entirely in static fields and read and written from anywhere
 * through static accessors. Signing configurations live in four maps keyed by each entry's key
 * MD5, and the map is picked by ProductType. Channels keep their insertion order. fileCache maps a
 * key to the last directory used for it, and resolveFile consults it before falling back to
 * system-property directories. resetState returns most session fields to their start values, but
 * accountId, appName, window geometry, display infos and registration info survive it. Only
 * fileCache is a concurrent map; the other collections are plain HashMap, LinkedHashMap or
 * ArrayList.
 */
package com.qihoo.jiagu;

import com.melrovo.core.codesign.fsverity.HashTree;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.bean.DisplayInfo;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.bean.upload.liveCloud.FileRecorder;
import com.qihoo.jiagu.cert.Signer;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.db.entity.SignHarmonyInfo;
import com.qihoo.jiagu.db.entity.SignInfo;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class AppState {
    private static boolean enabled;
    private static boolean autoSign;
    /**
     * Starts at -1, but resetState sets it to 0, so -1 is seen only before the first reset.
     */
    private static int uploadState = -1;
    private static String lastPackage;
    /**
     * defaultSignInfos and signInfos hold SignInfo for SIGN_PRIMARY and SIGN_SECONDARY.
     * harmonySignInfos and harmonyCache hold SignHarmonyInfo for HARMONY_PRIMARY and
     * HARMONY_SECONDARY. putSignInfo keys each entry by getKeyMd5, so a later entry with the same
     * key MD5 replaces the earlier one.
     */
    private static HashMap<String, SignInfo> defaultSignInfos = new HashMap<>();
    private static HashMap<String, SignInfo> signInfos = new HashMap<>();
    private static HashMap<String, SignHarmonyInfo> harmonySignInfos = new HashMap<>();
    private static HashMap<String, SignHarmonyInfo> harmonyCache = new HashMap<>();
    /**
     * Keyed by ChannelInfo id. The LinkedHashMap keeps the order in which ids were first added,
     * and replacing an existing id keeps its original position.
     */
    private static LinkedHashMap<String, ChannelInfo> channels = new LinkedHashMap<>();
    private static String accountId;
    private static String bundleId;
    private static String deviceId;
    private static String recordedPath;
    /**
     * addAsdkName keeps SDK names unique in this list; setAsdkNames installs whatever list it is
     * given.
     */
    private static ArrayList<AsdkNameInfo> asdkNames = new ArrayList<>();
    private static boolean checkPassed;
    private static boolean loggedIn;
    private static String signKey;
    private static String packageName;
    private static boolean forceUpdate;
    private static String serialNumber;
    private static String sdkType;
    /**
     * Starts as an empty string rather than null, and resetState does not touch it.
     */
    private static String outputPath = "";
    private static int channelCount;
    private static int retryTimes;
    private static int signCount;
    private static int signedCount;
    private static int mode;
    private static VipInfo vipInfo = new VipInfo();
    private static String appName;
    /**
     * Maps a caller key to a directory; cacheFile stores a file's parent rather than the file
     * itself.
     */
    private static ConcurrentHashMap<String, File> fileCache = new ConcurrentHashMap<>();
    private static String token;
    private static GraphicsDevice screenDevice;
    private static Dimension windowSize;
    private static Point windowPosition;
    /**
     * Keyed by GraphicsDevice, filled only through putDisplayInfo and never cleared by resetState.
     */
    private static LinkedHashMap<GraphicsDevice, DisplayInfo> displayInfos = new LinkedHashMap<>();
    private static boolean debugMode = false;
    private static UserRegistrationInfo registrationInfo;
    private static String savedDir;
    /**
     * Named boolean switches; any name never set reads as false through isFlagEnabled.
     */
    private static LinkedHashMap<String, Boolean> flags = new LinkedHashMap<>();
    /**
     * One shared Settings object; no shown code replaces it, and resetState leaves it as is.
     */
    private static Settings settings = new Settings();

    public static File findFile(String key) {
        // With no path given, the result is the default directory, replaced by the directory
        // cached under key if there is one. If that directory does not exist, the second property
        // fallback is used.
        return resolveFile(key, (String) null);
    }

    public static SignHarmonyInfo getHarmonySignInfo(String key, ProductType type) {
        HashMap<String, SignHarmonyInfo> hashMap = harmonySignInfos;
        // Every type other than HARMONY_SECONDARY, including the SIGN_* types, reads
        // harmonySignInfos; an unknown key yields null.
        if (type == ProductType.HARMONY_SECONDARY) {
            hashMap = harmonyCache;
        }
        return hashMap.getOrDefault(key, (SignHarmonyInfo) null);
    }

    public static void removeAsdkName(AsdkNameInfo asdkNameInfo) {
        Iterator<AsdkNameInfo> iterator = asdkNames.iterator();
        while (iterator.hasNext()) {
            AsdkNameInfo next = iterator.next();
            // Matches by SDK name, not by object identity, and removes only the first match.
            // Returning right after remove matters: calling next on this iterator after the list
            // has changed would throw ConcurrentModificationException.
            if (next.getSdkName().equals(asdkNameInfo.getSdkName())) {
                asdkNames.remove(next);
                return;
            }
        }
    }

    public static void resetState() {
        // Clears per-session values. asdkNames, accountId, outputPath, sdkType, forceUpdate,
        // appName, window size and position, displayInfos, debugMode and registrationInfo are not
        // listed here and keep their values.
        packageName = null;
        token = null;
        deviceId = null;
        bundleId = null;
        savedDir = null;
        recordedPath = null;
        // Evaluates to false.
        checkPassed = true & false;
        loggedIn = false;
        enabled = false;
        autoSign = false;
        uploadState = 0;
        lastPackage = null;
        defaultSignInfos.clear();
        signInfos.clear();
        harmonySignInfos.clear();
        harmonyCache.clear();
        channels.clear();
        savedDir = null;
        channelCount = 0;
        retryTimes = 0;
        // (3 & 5) & 4 is 1 & 4, which is 0. The next two lines give (3 >> 1) & 4 = 1 & 4 = 0 and 3
        // & 4 = 0, so all three counters restart at zero.
        signCount = (3 & 5) & 4;
        signedCount = (3 >> (4 >> 2)) & 4;
        mode = 3 & 4;
        // New objects are assigned instead of calling clear(), so a caller still holding the old
        // VipInfo, file cache or flag map keeps the old contents.
        vipInfo = new VipInfo();
        fileCache = new ConcurrentHashMap<>();
        screenDevice = null;
        // serialNumber and signKey reset to empty strings, not null.
        serialNumber = "";
        signKey = "";
        flags = new LinkedHashMap<>();
    }

    public static DisplayInfo getDisplayInfo(GraphicsDevice graphicsDevice) {
        if (graphicsDevice == null) {
            // A null device stands for the default screen. The result is null when no DisplayInfo
            // was stored for the device.
            graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        }
        return displayInfos.getOrDefault(graphicsDevice, (DisplayInfo) null);
    }

    public static void cacheFile(String key, File file) {
        try {
            // Directories are stored as given. For anything else, including a path that does not
            // exist yet, the parent is stored, and a file with no parent leaves the cache
            // unchanged. A null file throws NullPointerException here, which the catch only logs.
            if (file.isDirectory()) {
                fileCache.put(key, file);
                return;
            }
            File parentFile = file.getParentFile();
            if (parentFile == null) {
                return;
            }
            fileCache.put(key, parentFile);
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
    }

    public static void clearSignInfos(ProductType type) {
        // Each named type clears only its own map; any other value clears all four.
        switch (type) {
            case SIGN_PRIMARY:
                defaultSignInfos.clear();
                return;
            case SIGN_SECONDARY:
                signInfos.clear();
                return;
            case HARMONY_PRIMARY:
                harmonySignInfos.clear();
                return;
            case HARMONY_SECONDARY:
                harmonyCache.clear();
                return;
            default:
                defaultSignInfos.clear();
                signInfos.clear();
                harmonySignInfos.clear();
                harmonyCache.clear();
                return;
        }
    }

    public static void removeFlag(String name) {
        // Empty names are ignored, and removing a name that is absent changes nothing.
        if (!StringUtils2.allEmpty(name)) {
            flags.remove(name);
        }
    }

    public static SignInfo getSignInfo(String key, ProductType type) {
        HashMap<String, SignInfo> hashMap = defaultSignInfos;
        // Only SIGN_SECONDARY reads signInfos. Every other type, the Harmony types included, reads
        // defaultSignInfos, and a missing key gives null.
        if (type == ProductType.SIGN_SECONDARY) {
            hashMap = signInfos;
        }
        return hashMap.getOrDefault(key, (SignInfo) null);
    }

    public static void putChannel(ChannelInfo channelInfo) {
        // A channel whose id is already present replaces the old entry.
        channels.put(channelInfo.getId(), channelInfo);
    }

    // Falls back to a default directory when no cached directory exists for the key
    public static File resolveFile(String key, String pathText) {
        // The starting point is the directory named by a system property, whose name comes from
        // Signer.xorDecode.
        File file = new File(System.getProperty(Signer.xorDecode("")));
        // A non-empty pathText overrides the start: a regular-file path gives its parent, a
        // directory path gives itself, and a path that is neither leaves the start in place.
        if (!StringUtils2.allEmpty(pathText)) {
            Path path = Paths.get(pathText, new String[0]);
            if (FileUtil.isRegularFilePath(pathText)) {
                file = path.getParent().toFile();
            } else if (FileUtil.isDirectoryPath(pathText)) {
                file = path.toFile();
            }
        }
        try {
            // Only with a non-null key does a cached directory win and the existence check run.
            // The check applies to whichever directory was chosen, so a missing pathText directory
            // also falls back to the second property. Exceptions are ignored, and the directory
            // chosen so far is returned.
            if (key != null) {
                file = fileCache.getOrDefault(key, file);
                if (!file.exists()) {
                    file = new File(System.getProperty(HashTree.unscramble("")));
                }
            }
        } catch (Exception e) {
        }
        return file;
    }

    public static void recordFile(String path) {
        try {
            // The created FileRecorder is not kept. A failure in its constructor is ignored, and
            // recordedPath is set either way.
            new FileRecorder(path);
        } catch (Exception e) {
        }
        recordedPath = path;
    }

    public static void clearChannels() {
        channels.clear();
    }

    public static ChannelInfo getChannel(String id) {
        return channels.getOrDefault(id, (ChannelInfo) null);
    }

    public static HashMap<String, SignHarmonyInfo> getHarmonyCache() {
        // These map getters return the live map, so a caller's changes show up here. The setters
        // swap the reference, after which putSignInfo, clearSignInfos and resetState act on the
        // new map.
        return harmonyCache;
    }

    public static void setHarmonyCache(HashMap<String, SignHarmonyInfo> value) {
        harmonyCache = value;
    }

    public static HashMap<String, SignInfo> getSignInfos() {
        return signInfos;
    }

    public static void setSignInfos(HashMap<String, SignInfo> value) {
        signInfos = value;
    }

    public static HashMap<String, SignHarmonyInfo> getHarmonySignInfos() {
        return harmonySignInfos;
    }

    public static void setHarmonySignInfos(HashMap<String, SignHarmonyInfo> value) {
        harmonySignInfos = value;
    }

    public static String getLastPackage() {
        return lastPackage;
    }

    public static void setLastPackage(String value) {
        lastPackage = value;
    }

    public static HashMap<String, SignInfo> getDefaultSignInfos() {
        return defaultSignInfos;
    }

    public static void setDefaultSignInfos(HashMap<String, SignInfo> value) {
        defaultSignInfos = value;
    }

    public static LinkedHashMap<String, ChannelInfo> getChannels() {
        return channels;
    }

    public static void setChannels(LinkedHashMap<String, ChannelInfo> value) {
        channels = value;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void setAccountId(String value) {
        accountId = value;
    }

    public static String getBundleId() {
        return bundleId;
    }

    public static void setBundleId(String value) {
        bundleId = value;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String value) {
        deviceId = value;
    }

    public static String getRecordedPath() {
        return recordedPath;
    }

    public static int getUploadState() {
        return uploadState;
    }

    public static void setUploadState(int value) {
        uploadState = value;
    }

    public static ArrayList<AsdkNameInfo> getAsdkNames() {
        return asdkNames;
    }

    public static void setAsdkNames(ArrayList<AsdkNameInfo> value) {
        asdkNames = value;
    }

    public static boolean isCheckPassed() {
        return checkPassed;
    }

    public static void setCheckPassed(boolean value) {
        checkPassed = value;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static String getSignKey() {
        return signKey;
    }

    public static void setSignKey(String value) {
        signKey = value;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static void setPackageName(String value) {
        packageName = value;
    }

    public static boolean isForceUpdate() {
        return forceUpdate;
    }

    public static void setForceUpdate(boolean value) {
        forceUpdate = value;
    }

    public static String getSerialNumber() {
        return serialNumber;
    }

    public static void setSerialNumber(String value) {
        serialNumber = value;
    }

    public static String getSdkType() {
        return sdkType;
    }

    public static void setSdkType(String value) {
        sdkType = value;
    }

    public static String getOutputPath() {
        return outputPath;
    }

    public static void setOutputPath(String value) {
        outputPath = value;
    }

    public static int getChannelCount() {
        return channelCount;
    }

    public static void setChannelCount(int value) {
        channelCount = value;
    }

    public static int getRetryTimes() {
        return retryTimes;
    }

    public static void setRetryTimes(int value) {
        retryTimes = value;
    }

    public static int getSignCount() {
        return signCount;
    }

    public static void setSignCount(int value) {
        signCount = value;
    }

    public static int getSignedCount() {
        return signedCount;
    }

    public static void setSignedCount(int value) {
        signedCount = value;
    }

    public static int getMode() {
        return mode;
    }

    public static void setMode(int value) {
        mode = value;
    }

    public static VipInfo getVipInfo() {
        return vipInfo;
    }

    public static void setVipInfo(VipInfo value) {
        vipInfo = value;
    }

    public static String getAppName() {
        return appName;
    }

    public static void setAppName(String value) {
        appName = value;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String value) {
        token = value;
    }

    public static GraphicsDevice getScreenDevice() {
        return screenDevice;
    }

    public static void setScreenDevice(GraphicsDevice value) {
        screenDevice = value;
    }

    public static Dimension getWindowSize() {
        return windowSize;
    }

    public static void setWindowSize(Dimension value) {
        windowSize = value;
    }

    public static Point getWindowPosition() {
        return windowPosition;
    }

    public static void setWindowPosition(Point value) {
        windowPosition = value;
    }

    public static boolean isAutoSign() {
        return autoSign;
    }

    public static void setAutoSign(boolean value) {
        autoSign = value;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean value) {
        debugMode = value;
    }

    public static UserRegistrationInfo getRegistrationInfo() {
        return registrationInfo;
    }

    /**
     * Reads the same field as getRegistrationInfo.
     */
    public static UserRegistrationInfo getUser() {
        return registrationInfo;
    }

    public static void setRegistrationInfo(UserRegistrationInfo value) {
        registrationInfo = value;
    }

    public static String getSavedDir() {
        return savedDir;
    }

    public static void setSavedDir(String value) {
        savedDir = value;
    }

    public static void putSignInfo(Object info, ProductType productType) {
        // info is cast to SignInfo for the SIGN_* types and to SignHarmonyInfo for the HARMONY_*
        // types, so passing the other kind throws ClassCastException. Any other product type
        // stores nothing.
        switch (productType) {
            case SIGN_PRIMARY:
                defaultSignInfos.put(((SignInfo) info).getKeyMd5(), (SignInfo) info);
                return;
            case SIGN_SECONDARY:
                signInfos.put(((SignInfo) info).getKeyMd5(), (SignInfo) info);
                return;
            case HARMONY_PRIMARY:
                harmonySignInfos.put(((SignHarmonyInfo) info).getKeyMd5(), (SignHarmonyInfo) info);
                return;
            case HARMONY_SECONDARY:
                harmonyCache.put(((SignHarmonyInfo) info).getKeyMd5(), (SignHarmonyInfo) info);
                return;
            default:
                return;
        }
    }

    public static void addAsdkName(AsdkNameInfo asdkNameInfo) {
        // true & true is true, so the new entry is added unless one with the same SDK name exists.
        // For a duplicate name the earlier entry is kept.
        boolean absent = true & true;
        Iterator<AsdkNameInfo> iterator = asdkNames.iterator();
        while (true) {
            if (iterator.hasNext()) {
                if (iterator.next().getSdkName().equals(asdkNameInfo.getSdkName())) {
                    absent = false;
                    break;
                }
            } else {
                break;
            }
        }
        if (absent) {
            asdkNames.add(asdkNameInfo);
        }
    }

    public static void putDisplayInfo(GraphicsDevice graphicsDevice, DisplayInfo displayInfo) {
        displayInfos.put(graphicsDevice, displayInfo);
    }

    public static void setFlag(String name, boolean value) {
        // Overwrites any earlier value. An empty name can be stored, but isFlagEnabled still
        // reports it false.
        flags.put(name, value);
    }

    public static boolean isFlagEnabled(String name) {
        if (StringUtils2.allEmpty(name)) {
            // (3 & 4) is 0, so empty names give false. The default below is (2 & 5), also 0, so
            // names never set give false too.
            return (3 & 4) != 0;
        }
        return flags.getOrDefault(name, (2 & 5) != 0).booleanValue();
    }

    public static Settings getSettings() {
        return settings;
    }

    public static class Settings {
        /**
         * Defaults to false.
         */
        private boolean pushImmediate;

        public boolean isPushImmediate() {
            return pushImmediate;
        }

        public void setPushImmediate(boolean value) {
            pushImmediate = value;
        }
    }
}
