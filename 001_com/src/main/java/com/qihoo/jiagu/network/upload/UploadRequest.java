/*
 * Sends files and protection-task requests to the server as multipart POSTs through one shared
 * HTTP client. uploadFile checks that the local file exists and resolves the numeric product type.
 * It then picks a per-product storage key, chosen by file extension for the two Harmony types, and
 * posts the file with user and suffix fields to the upload proxy URL. uploadTask resolves the same
 * product type, asks buildParams for that product's option fields, adds the source file key and
 * path plus a per-product destination key, and posts to the URL the product type supplies. Each
 * failure shown is reported through the task's dispatch with an ErrorHandler and ends the call
 * without a request.
 */
package com.qihoo.jiagu.network.upload;

import com.common.base.codec.StringDecryptor;
import com.app.migration.loader.ProductType;
import com.torsara.config.loader.AabFlagKey;
import com.torsara.config.loader.ApkFlagType;
import com.torsara.config.loader.ApkPluginFlag;
import com.torsara.config.loader.HarmonyFlagKey;
import com.torsara.config.loader.HarmonyNextFlagKey;
import com.fasterxml.jackson.databind.JsonNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.db.dao2.TaskApkPluginDao;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.http.HttpRequestClient;
import com.qihoo.jiagu.http2.RequestParams;
import com.qihoo.jiagu.net.http.BaseTask;
import com.qihoo.jiagu.network.HttpClientManager;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Bootstrap;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.config.ApkVipConfig;
import com.qihoo.jiagu.config.AabConfigHandler;
import com.qihoo.jiagu.config.ClientConfigUtils;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.config.HarmonyNextConfigHandler;
import com.qihoo.jiagu.config.LoginService;
import com.qihoo.jiagu.config.PluginConfigs;
import com.qihoo.jiagu.config.ServerUrls;
import com.qihoo.jiagu.net.error.ErrorHandler;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

/**
 * All members are static and the only state is the shared client below, so callers never create an
 * instance. The product-specific values the methods send come from global configuration and VIP
 * singletons, read at the moment of each call.
 */
public class UploadRequest {

    /**
     * Created once when the class loads and shared by uploadFile and uploadTask. Both hand it the
     * caller's task, which is the object that receives the response.
     */
    private final static HttpRequestClient httpClient = HttpClientManager.getFallbackClient();

    /**
     * 上传用户文件
     *
     * @param fileName 上传文件名
     * @param filePath 上传文件完整路径
     */
    public static void uploadFile(String fileName, String filePath, double productType, BaseTask<String> task) {
        // The path is checked before anything else, so a missing file is reported at once. The
        // path itself goes to dispatch as the error payload, and no parameters are built.
        File uploadFile = new File(filePath);
        if (!uploadFile.exists()) {
            task.dispatch(new ErrorHandler(), filePath);
            return;
        }

        // The product type arrives as a double and is mapped to the enum here. A value that
        // fromValue does not recognise yields null, which is reported and ends the call before the
        // switch, so the switch never sees null.
        ProductType type = ProductType.fromValue(productType);
        if (type == null) {
            task.dispatch(new ErrorHandler(), StringDecryptor.decrypt(""));
            return;
        }

        // The storage key chosen below decides whether the upload goes ahead. Whichever case runs,
        // only a key that passes the blank check further down lets the file be sent.
        String filePathKey = "";
        switch (type) {
            case APK:
                //安卓APK
                filePathKey = "";
                break;
            // For HARMONY_NEXT the key depends on the file's extension, compared without regard to
            // case, so a path ending in an upper-case extension takes the same branch as its
            // lower-case form. When the extension matches neither branch, the key keeps its
            // initial value.
            case HARMONY_NEXT:
                //鸿蒙NEXT
                if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                    filePathKey = TaskLogger.decrypt("");
                } else if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                    filePathKey = TaskLogger.decrypt("");
                }
                break;
            // Same extension test as the HARMONY_NEXT case, but with its own pair of keys.
            case HARMONY:
                //鸿蒙
                if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                    filePathKey = TaskLogger.decrypt("");
                } else if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(StringDecryptor.decrypt(""))) {
                    filePathKey = TaskLogger.decrypt("");
                }
                break;
            // AAB and APK_PLUGIN each take one fixed key, with no extension test.
            case AAB:
                //安卓aab
                filePathKey = TaskLogger.decrypt("");
                break;
            case APK_PLUGIN:
                //插件
                filePathKey = StringDecryptor.decrypt("");
                break;
            default:
                break;
        }

        // The request is only sent when the chosen key is not blank as StringUtils2.isBlank judges
        // it. Otherwise the else branch reports an error to the task and no network call is made.
        if (!StringUtils2.isBlank(filePathKey)) {
            // A fresh parameter set is made for each call. It holds the file itself as a part,
            // plus four text fields: the caller's file name, the chosen storage key,
            // GlobalConfig.SUFFIX_PATH and the current user, all read when the call runs.
            RequestParams params = Bootstrap.createConfig();
            params.put("", uploadFile);
            params.putString(TaskLogger.decrypt(""), fileName);
            params.putString(StringDecryptor.decrypt(""), filePathKey);
            params.putString(TaskLogger.decrypt(""), GlobalConfig.SUFFIX_PATH);
            params.putString(StringDecryptor.decrypt(""), GlobalConfig.currentUser);
            // Goes to the fixed upload proxy URL, unlike uploadTask, whose URL comes from the
            // product type.
            httpClient.requestWithParams(DownloadType.POST, ServerUrls.uploadProxyUrl, params, task);
        } else {
            // Error dispatch for an unusable storage key. Like the other failures, it ends the
            // call without touching the client.
            task.dispatch(new ErrorHandler(), TaskLogger.decrypt(""));
        }
    }

    /**
     * 上传加固任务
     *
     * @param originalFileKey 上传服务器获取的用于保存源文件的FileKey
     * @param filePath        加固文件完整路径
     */
    public static void uploadTask(String originalFileKey, String filePath, double productType, String createFrom, BaseTask<String> task) {

        // The type is validated before buildParams runs, so the null branch inside buildParams is
        // never reached from this method. An unknown value is reported and nothing is built.
        ProductType type = ProductType.fromValue(productType);
        if (type == null) {
            task.dispatch(new ErrorHandler(), StringDecryptor.decrypt(""));
            return;
        }
        // Product options are placed first. The source file key and path, the destination key, the
        // suffix path and the user are then added to the same parameter set.
        RequestParams params = buildParams(productType, filePath, createFrom);

        // 源文件FileKey 和 源文件FilePath
        params.putString(StringDecryptor.decrypt(""), originalFileKey);
        params.putString(TaskLogger.decrypt(""), filePath);

        // 执行加固请求的服务地址
        String url = type.getServerUrl();
        // The URL above comes from the product type. The destination key chosen next mirrors the
        // storage key selection in uploadFile: the same extension test for both Harmony types, and
        // fixed keys for AAB and APK_PLUGIN.
        String desFileMKey = "";
        switch (type) {
            case APK:
                //安卓APK
                desFileMKey = "";
                break;
            case HARMONY_NEXT:
                //鸿蒙NEXT
                if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(TaskLogger.decrypt(""))) {
                    desFileMKey = StringDecryptor.decrypt("");
                } else if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(TaskLogger.decrypt(""))) {
                    desFileMKey = StringDecryptor.decrypt("");
                }
                break;
            case HARMONY:
                //鸿蒙
                if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(TaskLogger.decrypt(""))) {
                    desFileMKey = StringDecryptor.decrypt("");
                } else if (FilenameUtils.getExtension(filePath).equalsIgnoreCase(TaskLogger.decrypt(""))) {
                    desFileMKey = StringDecryptor.decrypt("");
                }
                break;
            case AAB:
                //安卓aab
                desFileMKey = StringDecryptor.decrypt("");
                break;
            case APK_PLUGIN:
                desFileMKey = TaskLogger.decrypt("");
                break;
            default:
                break;
        }

        // A key that fails the blank check aborts with an error dispatch and a return. The work
        // buildParams already did, including any MD5 hashing of attached files, is discarded and
        // no request goes out.
        if (!StringUtils2.isBlank(desFileMKey)) {
            params.putString(StringDecryptor.decrypt(""), desFileMKey);
        } else {
            task.dispatch(new ErrorHandler(), TaskLogger.decrypt(""));
            return;
        }

        params.putString(TaskLogger.decrypt(""), GlobalConfig.SUFFIX_PATH);
        // After the user field the parameters are complete. The POST that follows goes to the
        // product's own URL, with the caller's task as the callback.
        params.putString(StringDecryptor.decrypt(""), GlobalConfig.currentUser);

        // 开始请求
        httpClient.requestWithParams(DownloadType.POST, url, params, task);
    }


    /**
     * 根据不同类型，从配置类获取不同参数
     */
    private static RequestParams buildParams(double productType, String filePath, String createFrom) {
        // Builds the option fields for uploadTask. The result is never null; for an unknown type
        // it is just the set returned by createConfig.
        RequestParams params = Bootstrap.createConfig();
        // The type is resolved again from the raw double because this method takes the raw value.
        // When called from uploadTask it cannot be null here.
        ProductType type = ProductType.fromValue(productType);
        if (type == null) {
            return params;
        }

        // Each product case reads its VIP group id and, when enabled, a JSON flag object from its
        // own config singleton. Each flag is looked up by its config key and sent under its param
        // key, so the two names of one flag may differ.
        switch (type) {
            // AAB options are sent only when the client config enables AAB and the user holds AAB
            // VIP status. The group id is added either way, so a disabled AAB task carries just
            // that one field from this method.
            case AAB:
                //安卓aab
                boolean aabEnabled = ClientConfigUtils.isEnabled(ProductType.AAB) && AppState.getVipInfo().isAabVip();
                // 系统类型
                params.putString(TaskLogger.decrypt(""), AppState.getVipInfo().getAabVipInfo().getGid());
                if (aabEnabled) {
                    //aab加固配置
                    AabConfigHandler config = AabConfigHandler.getInstance();
                    JsonNode aabFlags = config.getConfig(null);
                    // A missing config is replaced by an empty JSON object, so the lookups below
                    // need no null checks. With that object every has() is false and each switch
                    // is sent as 0. The dynamic-sign entry just below is the exception: its
                    // mapping is inverted, so a true flag sends 0 and an absent one sends 1. No
                    // text or file fields are added from an empty object.
                    if (aabFlags == null) {
                        JsonMapper mapper = new JsonMapper();
                        aabFlags = mapper.createObjectNode();
                    }
                    // 动态签名
                    params.put(AabFlagKey.DYNAMIC_SIGN.getParamKey(),
                            aabFlags.has(AabFlagKey.DYNAMIC_SIGN.getConfigKey()) && aabFlags.get(AabFlagKey.DYNAMIC_SIGN.getConfigKey()).asBoolean() ? 0 : 1);
                    //签名密码
                    if (aabFlags.has(AabFlagKey.SIGN_PASSWORD.getConfigKey()) && !StringUtils2.isBlankString(aabFlags.get(AabFlagKey.SIGN_PASSWORD.getConfigKey()).asText(), true)) {
                        // Text options such as the sign password and the safe-mode tips are added
                        // only when present and not blank by StringUtils2.isBlankString. An absent
                        // or blank value leaves the field out rather than sending it empty.
                        params.putString(AabFlagKey.SIGN_PASSWORD.getParamKey(), aabFlags.get(AabFlagKey.SIGN_PASSWORD.getConfigKey()).asText());
                    }
                    // 安全模式提示功能
                    params.put(AabFlagKey.SAFE_MODE_PROMPT.getParamKey(),
                            aabFlags.has(AabFlagKey.SAFE_MODE_PROMPT.getConfigKey()) && aabFlags.get(AabFlagKey.SAFE_MODE_PROMPT.getConfigKey()).asBoolean() ? 1 : 0);
                    //安全模式提示内容
                    if (aabFlags.has(AabFlagKey.SAFE_MODE_TIPS.getConfigKey()) && !StringUtils2.isBlankString(aabFlags.get(AabFlagKey.SAFE_MODE_TIPS.getConfigKey()).asText(), true)) {
                        params.putString(AabFlagKey.SAFE_MODE_TIPS.getParamKey(), aabFlags.get(AabFlagKey.SAFE_MODE_TIPS.getConfigKey()).asText());
                    }
                    // RASP安全防护
                    params.put(AabFlagKey.RASP.getParamKey(),
                            aabFlags.has(AabFlagKey.RASP.getConfigKey()) && aabFlags.get(AabFlagKey.RASP.getConfigKey()).asBoolean() ? 1 : 0);
                    //自定义证书
                    boolean customiseKeystoreValid = false;
                    // File options follow one pattern. The indicator is 1 when the config holds a
                    // textual value; the path is then checked for blankness and existence, and
                    // only an existing file is attached, together with its MD5. For example, a
                    // textual path to a deleted keystore still sends indicator 1, adds no file
                    // part and logs an error.
                    if (aabFlags.has(AabFlagKey.CUSTOM_KEYSTORE_FILE.getConfigKey()) && aabFlags.get(AabFlagKey.CUSTOM_KEYSTORE_FILE.getConfigKey()).isTextual()) {
                        customiseKeystoreValid = true;
                    }
                    // The indicator is put before the file checks run, so its value depends only
                    // on the config entry being textual, not on the file.
                    params.put(AabFlagKey.CUSTOM_KEYSTORE_FILE.getParamKey(), customiseKeystoreValid ? 1 : 0);
                    if (customiseKeystoreValid) {
                        String customiseKeystoreFileName = aabFlags.get(AabFlagKey.CUSTOM_KEYSTORE_FILE.getConfigKey()).asText();
                        // A blank path is skipped without the log entry that a missing file gets,
                        // even though indicator 1 was already sent.
                        if (!StringUtils2.isBlankString(customiseKeystoreFileName, true)) {
                            File customiseKeystoreFile = new File(customiseKeystoreFileName);
                            // Existence is tested when the request is built. The MD5 is then
                            // computed from the same path, right after the file is attached.
                            if (customiseKeystoreFile.exists()) {
                                // 证书FILE
                                params.put(StringDecryptor.decrypt(""), customiseKeystoreFile);
                                // 证书FILE的Md5
                                params.putString(TaskLogger.decrypt(""), Md5Util.getFileMd5(customiseKeystoreFileName));
                            } else {
                                // A missing file is only logged. Building continues, and the
                                // request is still sent without that part.
                                Log.error(StringDecryptor.decrypt(""));
                            }
                        }
                    }
                    //证书密码
                    boolean keystorePasswordValid = false;
                    // Same pattern for the keystore password file. The configured value is a path
                    // to a file, not the password text, and the file plus its MD5 go under their
                    // own names.
                    if (aabFlags.has(AabFlagKey.KEYSTORE_PASSWORD_FILE.getConfigKey()) && aabFlags.get(AabFlagKey.KEYSTORE_PASSWORD_FILE.getConfigKey()).isTextual()) {
                        keystorePasswordValid = true;
                    }
                    params.put(AabFlagKey.KEYSTORE_PASSWORD_FILE.getParamKey(), keystorePasswordValid ? 1 : 0);
                    if (keystorePasswordValid) {
                        String passWord = aabFlags.get(AabFlagKey.KEYSTORE_PASSWORD_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(passWord, true)) {
                            File keystoreFile = new File(passWord);
                            if (keystoreFile.exists()) {
                                //密码FILE
                                params.put(TaskLogger.decrypt(""), keystoreFile);
                                //密码FILE的Md5
                                params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(passWord));
                            } else {
                                Log.error(TaskLogger.decrypt(""));
                            }
                        }
                    }
                    //自定义签名
                    params.put(AabFlagKey.CUSTOM_SIGNATURE.getParamKey(), aabFlags.has(AabFlagKey.CUSTOM_SIGNATURE.getConfigKey()) ? 1 : 0);
                    //签名密码
                    if (aabFlags.has(AabFlagKey.CUSTOM_SIGNATURE.getConfigKey())) {
                        // Unlike the other text options, the custom signature only needs to be
                        // present. Its indicator comes from has() alone, and its text is sent with
                        // no blank check, so a present value is sent as it is.
                        params.putString(StringDecryptor.decrypt(""), aabFlags.get(AabFlagKey.CUSTOM_SIGNATURE.getConfigKey()).asText());
                    }
                    // 云隐私保护  ---证书
                    boolean adkeyValid = false;
                    // Privacy-certificate file, following the same indicator-then-attach pattern
                    // as the keystore files above.
                    if (aabFlags.has(AabFlagKey.PRIVACY_CERT_FILE.getConfigKey()) && aabFlags.get(AabFlagKey.PRIVACY_CERT_FILE.getConfigKey()).isTextual()) {
                        adkeyValid = true;
                    }
                    params.put(AabFlagKey.PRIVACY_CERT_FILE.getParamKey(), adkeyValid ? 1 : 0);
                    if (adkeyValid) {
                        String adkeyFileName = aabFlags.get(AabFlagKey.PRIVACY_CERT_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(adkeyFileName, true)) {
                            File adkeyFile = new File(adkeyFileName);
                            if (adkeyFile.exists()) {
                                params.put(TaskLogger.decrypt(""), adkeyFile);
                                //云隐私保护  ---证书FILE的Md5
                                params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(adkeyFileName));
                            } else {
                                Log.error(TaskLogger.decrypt(""));
                            }
                        }
                    }
                    //云隐私保护
                    params.put(AabFlagKey.PRIVACY_PROTECT.getParamKey(),
                            aabFlags.has(AabFlagKey.PRIVACY_PROTECT.getConfigKey()) && aabFlags.get(AabFlagKey.PRIVACY_PROTECT.getConfigKey()).asBoolean() ? 1 : 0);
                    //密码与权限字典保护
                    params.put(AabFlagKey.DICTIONARY_PROTECT.getParamKey(),
                            aabFlags.has(AabFlagKey.DICTIONARY_PROTECT.getConfigKey()) && aabFlags.get(AabFlagKey.DICTIONARY_PROTECT.getConfigKey()).asBoolean() ? 1 : 0);
                    // 防止二次打包
                    params.put(AabFlagKey.ANTI_REPACK.getParamKey(),
                            aabFlags.has(AabFlagKey.ANTI_REPACK.getConfigKey()) && aabFlags.get(AabFlagKey.ANTI_REPACK.getConfigKey()).asBoolean() ? 1 : 0);
                    //资产扫描
                    params.put(AabFlagKey.ASSET_SCAN.getParamKey(),
                            aabFlags.has(AabFlagKey.ASSET_SCAN.getConfigKey()) && aabFlags.get(AabFlagKey.ASSET_SCAN.getConfigKey()).asBoolean() ? 1 : 0);
                    //重打包与逆向分析侦测
                    params.put(AabFlagKey.REVERSE_DETECT.getParamKey(),
                            aabFlags.has(AabFlagKey.REVERSE_DETECT.getConfigKey()) && aabFlags.get(AabFlagKey.REVERSE_DETECT.getConfigKey()).asBoolean() ? 1 : 0);
                    //动态调试攻击防护
                    params.put(AabFlagKey.ANTI_DEBUG.getParamKey(),
                            aabFlags.has(AabFlagKey.ANTI_DEBUG.getConfigKey()) && aabFlags.get(AabFlagKey.ANTI_DEBUG.getConfigKey()).asBoolean() ? 1 : 0);
                    //APK注入安全防护
                    params.put(AabFlagKey.ANTI_INJECTION.getParamKey(),
                            aabFlags.has(AabFlagKey.ANTI_INJECTION.getConfigKey()) && aabFlags.get(AabFlagKey.ANTI_INJECTION.getConfigKey()).asBoolean() ? 1 : 0);
                    //Native层调用保护
                    params.put(AabFlagKey.NATIVE_PROTECT.getParamKey(),
                            aabFlags.has(AabFlagKey.NATIVE_PROTECT.getConfigKey()) && aabFlags.get(AabFlagKey.NATIVE_PROTECT.getConfigKey()).asBoolean() ? 1 : 0);
                    //Webview攻击防护
                    params.put(AabFlagKey.WEBVIEW_PROTECT.getParamKey(),
                            aabFlags.has(AabFlagKey.WEBVIEW_PROTECT.getConfigKey()) && aabFlags.get(AabFlagKey.WEBVIEW_PROTECT.getConfigKey()).asBoolean() ? 1 : 0);
                    //Frida反调试
                    params.put(AabFlagKey.ANTI_FRIDA.getParamKey(),
                            aabFlags.has(AabFlagKey.ANTI_FRIDA.getConfigKey()) && aabFlags.get(AabFlagKey.ANTI_FRIDA.getConfigKey()).asBoolean() ? 1 : 0);
                    // An enabled AAB task returns here with the full option set. The switches
                    // above each send 1 only when the flag is present and Jackson's asBoolean
                    // reads it as true, so a text or numeric config value is converted by that
                    // rule.
                    return params;
                }
                // Reached only when AAB is not enabled, which leaves the group id as the sole
                // field.
                break;
            // APK differs from the other products: there is no VIP check, only the client-config
            // switch isWeibao. Flags are read and sent whether or not that switch is on.
            case APK: {
                //安卓
                boolean isWeibao = ClientConfigUtils.isEnabled(ProductType.APK);
                // 系统类型
                if (isWeibao) {
                    // The group id is sent only when isWeibao is true. Otherwise a literal value
                    // is put instead, under a separately decrypted name.
                    params.putString(TaskLogger.decrypt(""), AppState.getVipInfo().getApkVipInfo().getGid());
                } else {
                    params.putString(StringDecryptor.decrypt(""), "");
                }
                ApkVipConfig config = ApkVipConfig.getInstance();
                JsonNode apkFlags = config.getConfig(null);
                // Same empty-object fallback as in the AAB case. The switches down to RASP are not
                // tied to isWeibao. Two of them, align and disable-backup, are inverted, so a true
                // flag sends 0 and an absent one sends 1. For example, with an empty config
                // optimize is 0, while align and disable-backup are 1.
                if (apkFlags == null) {
                    JsonMapper mapper = new JsonMapper();
                    apkFlags = mapper.createObjectNode();
                }
                //优化策略
                params.put(ApkFlagType.OPTIMIZE.getParamKey(),
                        apkFlags.has(ApkFlagType.OPTIMIZE.getConfigKey()) && apkFlags.get(ApkFlagType.OPTIMIZE.getConfigKey()).asBoolean() ? 1 : 0);
                //对齐方式
                params.put(ApkFlagType.ALIGN.getParamKey(),
                        apkFlags.has(ApkFlagType.ALIGN.getConfigKey()) && apkFlags.get(ApkFlagType.ALIGN.getConfigKey()).asBoolean() ? 0 : 1);
                //禁止备份
                params.put(ApkFlagType.DISABLE_BACKUP.getParamKey(),
                        apkFlags.has(ApkFlagType.DISABLE_BACKUP.getConfigKey()) && apkFlags.get(ApkFlagType.DISABLE_BACKUP.getConfigKey()).asBoolean() ? 0 : 1);
                // 动态签名
                params.put(ApkFlagType.DYNAMIC_SIGN.getParamKey(),
                        apkFlags.has(ApkFlagType.DYNAMIC_SIGN.getConfigKey()) && apkFlags.get(ApkFlagType.DYNAMIC_SIGN.getConfigKey()).asBoolean() ? 1 : 0);

                //关闭系统二次打包侦测
                params.put(ApkFlagType.REPACK_DETECT_OFF.getParamKey(),
                        apkFlags.has(ApkFlagType.REPACK_DETECT_OFF.getConfigKey()) && apkFlags.get(ApkFlagType.REPACK_DETECT_OFF.getConfigKey()).asBoolean() ? 1 : 0);
                //ZIP标记
                params.put(ApkFlagType.ZIP_FLAG.getParamKey(),
                        apkFlags.has(ApkFlagType.ZIP_FLAG.getConfigKey()) && apkFlags.get(ApkFlagType.ZIP_FLAG.getConfigKey()).asBoolean() ? 1 : 0);
                //H5加固
                params.put(ApkFlagType.H5_PROTECT.getParamKey(),
                        apkFlags.has(ApkFlagType.H5_PROTECT.getConfigKey()) && apkFlags.get(ApkFlagType.H5_PROTECT.getConfigKey()).asBoolean() ? 1 : 0);

                //提示内容，参数名按是否启用选取
                String safeModeTips = ApkFlagType.SAFE_MODE_TIPS.getParamKey().split(TaskLogger.decrypt(""))[isWeibao ? 1 : 0];
                // The tips option's param key is split on a decrypted delimiter: the second piece
                // is used when isWeibao is true, the first otherwise. split treats the delimiter
                // as a regular expression. The key needs at least two pieces in the isWeibao case,
                // or the index throws ArrayIndexOutOfBoundsException.
                params.put(safeModeTips,
                        apkFlags.has(ApkFlagType.SAFE_MODE_TIPS.getConfigKey()) && apkFlags.get(ApkFlagType.SAFE_MODE_TIPS.getConfigKey()).asBoolean() ? 1 : 0);

                //RASP安全防护
                params.put(ApkFlagType.RASP.getParamKey(),
                        apkFlags.has(ApkFlagType.RASP.getConfigKey()) && apkFlags.get(ApkFlagType.RASP.getConfigKey()).asBoolean() ? 1 : 0);
                //老安全反调
                params.put(ApkFlagType.LEGACY_ANTI_DEBUG.getParamKey(),
                        apkFlags.has(ApkFlagType.LEGACY_ANTI_DEBUG.getConfigKey()) && apkFlags.get(ApkFlagType.LEGACY_ANTI_DEBUG.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);

                //自定义分发器
                if (apkFlags.has(ApkFlagType.CUSTOM_DISPATCHER.getConfigKey()) && !StringUtils2.isBlankString(apkFlags.get(ApkFlagType.CUSTOM_DISPATCHER.getConfigKey()).asText(), true) && isWeibao) {
                    // From the legacy anti-debug switch onward, most options are also gated on
                    // isWeibao. The custom dispatcher text is sent only when it is present,
                    // non-blank and isWeibao holds.
                    params.putString(ApkFlagType.CUSTOM_DISPATCHER.getParamKey(), apkFlags.get(ApkFlagType.CUSTOM_DISPATCHER.getConfigKey()).asText());
                }
                //获取市场渠道列表
                params.put(ApkFlagType.MARKET_CHANNELS.getParamKey(),
                        apkFlags.has(ApkFlagType.MARKET_CHANNELS.getConfigKey()) && apkFlags.get(ApkFlagType.MARKET_CHANNELS.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //友盟KEY
                boolean umKeyEnabled = apkFlags.has(ApkFlagType.UMENG_KEY.getConfigKey()) && isWeibao ? true : false;
                // In the gated switches the condition is one conjunction, because && binds tighter
                // than ?:. For instance, a true jpush flag with isWeibao false still sends 0. The
                // Umeng indicator itself needs only presence and isWeibao.
                params.put(ApkFlagType.UMENG_KEY.getParamKey(), umKeyEnabled ? 1 : 0);
                if (umKeyEnabled) {
                    // The Umeng text is read with asText and sent with no blank check.
                    params.putString(StringDecryptor.decrypt(""), apkFlags.get(ApkFlagType.UMENG_KEY.getConfigKey()).asText());
                }
                // 安全模式提示功能
                params.put(ApkFlagType.SAFE_MODE_PROMPT.getParamKey(),
                        apkFlags.has(ApkFlagType.SAFE_MODE_PROMPT.getConfigKey()) && apkFlags.get(ApkFlagType.SAFE_MODE_PROMPT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //极光推送
                params.put(ApkFlagType.JPUSH.getParamKey(),
                        apkFlags.has(ApkFlagType.JPUSH.getConfigKey()) && apkFlags.get(ApkFlagType.JPUSH.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //大数据采集
                params.put(ApkFlagType.DATA_COLLECTION.getParamKey(),
                        apkFlags.has(ApkFlagType.DATA_COLLECTION.getConfigKey()) && apkFlags.get(ApkFlagType.DATA_COLLECTION.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //redex标记
                params.put(ApkFlagType.REDEX.getParamKey(),
                        apkFlags.has(ApkFlagType.REDEX.getConfigKey()) && apkFlags.get(ApkFlagType.REDEX.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //自定义签名
                if (apkFlags.has(ApkFlagType.CUSTOM_SIGNATURE.getConfigKey()) && !StringUtils2.isBlankString(apkFlags.get(ApkFlagType.CUSTOM_SIGNATURE.getConfigKey()).asText(), true) && isWeibao) {
                    // Custom signature text, added under the same present, non-blank and isWeibao
                    // rule as the dispatcher.
                    params.putString(ApkFlagType.CUSTOM_SIGNATURE.getParamKey(), apkFlags.get(ApkFlagType.CUSTOM_SIGNATURE.getConfigKey()).asText());
                }
                //反踹出/反抢登录
                params.put(ApkFlagType.ANTI_KICK_OUT.getParamKey(),
                        apkFlags.has(ApkFlagType.ANTI_KICK_OUT.getConfigKey()) && apkFlags.get(ApkFlagType.ANTI_KICK_OUT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //证书校验
                params.put(ApkFlagType.CERT_CHECK.getParamKey(),
                        apkFlags.has(ApkFlagType.CERT_CHECK.getConfigKey()) && apkFlags.get(ApkFlagType.CERT_CHECK.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //人脸检测
                params.put(ApkFlagType.FACE_DETECT.getParamKey(),
                        apkFlags.has(ApkFlagType.FACE_DETECT.getConfigKey()) && apkFlags.get(ApkFlagType.FACE_DETECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //大数据上报
                params.put(ApkFlagType.DATA_REPORT.getParamKey(),
                        apkFlags.has(ApkFlagType.DATA_REPORT.getConfigKey()) && apkFlags.get(ApkFlagType.DATA_REPORT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //反调试
                params.put(ApkFlagType.ANTI_DEBUG.getParamKey(),
                        apkFlags.has(ApkFlagType.ANTI_DEBUG.getConfigKey()) && apkFlags.get(ApkFlagType.ANTI_DEBUG.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //代码及so模拟器检测
                params.put(ApkFlagType.CODE_EMULATOR_DETECT.getParamKey(),
                        apkFlags.has(ApkFlagType.CODE_EMULATOR_DETECT.getConfigKey()) && apkFlags.get(ApkFlagType.CODE_EMULATOR_DETECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //Frida检测
                params.put(ApkFlagType.FRIDA_DETECT.getParamKey(),
                        apkFlags.has(ApkFlagType.FRIDA_DETECT.getConfigKey()) && apkFlags.get(ApkFlagType.FRIDA_DETECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //防模拟器
                params.put(ApkFlagType.ANTI_EMULATOR.getParamKey(),
                        apkFlags.has(ApkFlagType.ANTI_EMULATOR.getConfigKey()) && apkFlags.get(ApkFlagType.ANTI_EMULATOR.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //截屏录屏
                params.put(ApkFlagType.ANTI_SCREEN_CAPTURE.getParamKey(),
                        apkFlags.has(ApkFlagType.ANTI_SCREEN_CAPTURE.getConfigKey()) && apkFlags.get(ApkFlagType.ANTI_SCREEN_CAPTURE.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //Xposed检测
                params.put(ApkFlagType.XPOSED_DETECT.getParamKey(),
                        apkFlags.has(ApkFlagType.XPOSED_DETECT.getConfigKey()) && apkFlags.get(ApkFlagType.XPOSED_DETECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //可信环境检测
                params.put(ApkFlagType.TRUSTED_ENV_DETECT.getParamKey(),
                        apkFlags.has(ApkFlagType.TRUSTED_ENV_DETECT.getConfigKey()) && apkFlags.get(ApkFlagType.TRUSTED_ENV_DETECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //华为检测
                params.put(ApkFlagType.HUAWEI_DETECT.getParamKey(),
                        apkFlags.has(ApkFlagType.HUAWEI_DETECT.getConfigKey()) && apkFlags.get(ApkFlagType.HUAWEI_DETECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //证书文件
                boolean keyPasswordValid = false;
                // The APK file options use the same indicator-then-attach pattern as AAB, with
                // isWeibao added to the indicator test. With isWeibao false, each sends 0 and
                // nothing is attached.
                if (apkFlags.has(ApkFlagType.KEYSTORE_FILE.getConfigKey()) && apkFlags.get(ApkFlagType.KEYSTORE_FILE.getConfigKey()).isTextual() && isWeibao) {
                    keyPasswordValid = true;
                }
                params.put(ApkFlagType.KEYSTORE_FILE.getParamKey(), keyPasswordValid ? 1 : 0);
                if (keyPasswordValid) {
                    String keystoreFileName = apkFlags.get(ApkFlagType.KEYSTORE_FILE.getConfigKey()).asText();
                    if (!StringUtils2.isBlankString(keystoreFileName, true)) {
                        File keystoreFile = new File(keystoreFileName);
                        if (keystoreFile.exists()) {
                            params.put(TaskLogger.decrypt(""), keystoreFile);
                            params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(keystoreFileName));
                        } else {
                            Log.error(TaskLogger.decrypt(""));
                        }
                    }
                }
                // The ad-key file follows the keystore file's pattern, under its own names.
                boolean adkeyPasswordValid = false;
                if (apkFlags.has(ApkFlagType.ADKEY_FILE.getConfigKey()) && apkFlags.get(ApkFlagType.ADKEY_FILE.getConfigKey()).isTextual() && isWeibao) {
                    adkeyPasswordValid = true;
                }
                params.put(ApkFlagType.ADKEY_FILE.getParamKey(), adkeyPasswordValid ? 1 : 0);
                if (adkeyPasswordValid) {
                    String adkeyFileName = apkFlags.get(ApkFlagType.ADKEY_FILE.getConfigKey()).asText();
                    if (!StringUtils2.isBlankString(adkeyFileName, true)) {
                        File adkeyFile = new File(adkeyFileName);
                        if (adkeyFile.exists()) {
                            params.put(StringDecryptor.decrypt(""), adkeyFile);
                            params.putString(TaskLogger.decrypt(""), Md5Util.getFileMd5(adkeyFileName));
                        } else {
                            Log.error(StringDecryptor.decrypt(""));
                        }
                    }
                }
                //防反编译
                params.put(ApkFlagType.ANTI_DECOMPILE.getParamKey(),
                        apkFlags.has(ApkFlagType.ANTI_DECOMPILE.getConfigKey()) && apkFlags.get(ApkFlagType.ANTI_DECOMPILE.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //自定义证书
                boolean customiseKeystorePasswordValid = false;
                // Custom keystore file, following the same pattern.
                if (apkFlags.has(ApkFlagType.CUSTOM_KEYSTORE_FILE.getConfigKey()) && apkFlags.get(ApkFlagType.CUSTOM_KEYSTORE_FILE.getConfigKey()).isTextual() && isWeibao) {
                    customiseKeystorePasswordValid = true;
                }
                params.put(ApkFlagType.CUSTOM_KEYSTORE_FILE.getParamKey(), customiseKeystorePasswordValid ? 1 : 0);
                if (customiseKeystorePasswordValid) {
                    String customiseKeystoreFileName = apkFlags.get(ApkFlagType.CUSTOM_KEYSTORE_FILE.getConfigKey()).asText();
                    if (!StringUtils2.isBlankString(customiseKeystoreFileName, true)) {
                        File customiseKeystorePasswordFile = new File(customiseKeystoreFileName);
                        if (customiseKeystorePasswordFile.exists()) {
                            params.put(TaskLogger.decrypt(""), customiseKeystorePasswordFile);
                            params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(customiseKeystoreFileName));
                        } else {
                            Log.error(TaskLogger.decrypt(""));
                        }
                    }
                }

                //自定义证书密码
                boolean customiseKeystorePasswordValid2 = false;
                // Custom keystore password file. The config value is again a path, and the file
                // with its MD5 is attached only when it exists.
                if (apkFlags.has(ApkFlagType.CUSTOM_KEYSTORE_PASSWORD_FILE.getConfigKey()) && apkFlags.get(ApkFlagType.CUSTOM_KEYSTORE_PASSWORD_FILE.getConfigKey()).isTextual() && isWeibao) {
                    customiseKeystorePasswordValid2 = true;
                }
                params.put(ApkFlagType.CUSTOM_KEYSTORE_PASSWORD_FILE.getParamKey(), customiseKeystorePasswordValid2 ? 1 : 0);
                if (customiseKeystorePasswordValid2) {
                    String customiseKeystoreFileName = apkFlags.get(ApkFlagType.CUSTOM_KEYSTORE_PASSWORD_FILE.getConfigKey()).asText();
                    if (!StringUtils2.isBlankString(customiseKeystoreFileName, true)) {
                        File customiseKeystorePasswordFile2 = new File(customiseKeystoreFileName);
                        if (customiseKeystorePasswordFile2.exists()) {
                            //密码FILE
                            params.put(StringDecryptor.decrypt(""), customiseKeystorePasswordFile2);
                            //密码FILE的Md5
                            params.putString(TaskLogger.decrypt(""), Md5Util.getFileMd5(customiseKeystoreFileName));
                        } else {
                            Log.error(StringDecryptor.decrypt(""));
                        }
                    }
                }

                //G标记
                params.put(ApkFlagType.EXTRA_MARK.getParamKey(),
                        apkFlags.has(ApkFlagType.EXTRA_MARK.getConfigKey()) && apkFlags.get(ApkFlagType.EXTRA_MARK.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);
                //自进程保护
                params.put(ApkFlagType.SELF_PROCESS_PROTECT.getParamKey(),
                        apkFlags.has(ApkFlagType.SELF_PROCESS_PROTECT.getConfigKey()) && apkFlags.get(ApkFlagType.SELF_PROCESS_PROTECT.getConfigKey()).asBoolean() && isWeibao ? 1 : 0);

                // APK always returns here, whether or not isWeibao holds, so it never reaches the
                // final return.
                return params;
            }
            // Plugin options need both the client-config switch and plugin VIP status. The group
            // id, plugin name and version are added before that test, so they go out with every
            // plugin task.
            case APK_PLUGIN:
                //插件加固
                boolean pluginEnabled = ClientConfigUtils.isEnabled(ProductType.APK_PLUGIN) && AppState.getVipInfo().isApkPluginVip();
                // 系统类型
                params.putString(StringDecryptor.decrypt(""), AppState.getVipInfo().getApkPluginVipInfo().getGid());
                // createFrom is used as the lookup key for the stored plugin record. This method
                // reads it only in the APK_PLUGIN case.
                TaskApkPlugin plugin = TaskApkPluginDao.getInstance().findByKey(createFrom);
                params.putString(TaskLogger.decrypt(""), plugin.getPluginName());
                params.putString(StringDecryptor.decrypt(""), plugin.getVersion());
                if (pluginEnabled) {

                    PluginConfigs config = PluginConfigs.getInstance();
                    JsonNode configFlags = config.getConfig(null);

                    // Same empty-object fallback as the other products.
                    if (configFlags == null) {
                        JsonMapper mapper = new JsonMapper();
                        configFlags = mapper.createObjectNode();
                    }

                    //签名密码
                    if (configFlags.has(ApkPluginFlag.SIGN_PASSWORD.getConfigKey()) && !StringUtils2.isBlankString(configFlags.get(ApkPluginFlag.SIGN_PASSWORD.getConfigKey()).asText(), true)) {
                        // The sign password and app signature are sent only as non-blank text. The
                        // two switches between them send 1 or 0.
                        params.putString(ApkPluginFlag.SIGN_PASSWORD.getParamKey(), configFlags.get(ApkPluginFlag.SIGN_PASSWORD.getConfigKey()).asText());
                    }

                    //防二次打包
                    params.put(ApkPluginFlag.ANTI_REPACK.getParamKey(), configFlags.has(ApkPluginFlag.ANTI_REPACK.getConfigKey()) && configFlags.get(ApkPluginFlag.ANTI_REPACK.getConfigKey()).asBoolean() ? 1 : 0);

                    //应用签名
                    if (configFlags.has(ApkPluginFlag.APP_SIGNATURE.getConfigKey()) && !StringUtils2.isBlankString(configFlags.get(ApkPluginFlag.APP_SIGNATURE.getConfigKey()).asText(), true)) {
                        params.putString(ApkPluginFlag.APP_SIGNATURE.getParamKey(), configFlags.get(ApkPluginFlag.APP_SIGNATURE.getConfigKey()).asText());
                    }

                    //取任务
                    params.put(ApkPluginFlag.FETCH_TASK.getParamKey(), configFlags.has(ApkPluginFlag.FETCH_TASK.getConfigKey()) && configFlags.get(ApkPluginFlag.FETCH_TASK.getConfigKey()).asBoolean() ? 1 : 0);

                    //   证书FILE
                    boolean certValid = false;
                    // The plugin keystore and password files use the indicator-then-attach
                    // pattern, with no extra gate.
                    if (configFlags.has(ApkPluginFlag.KEYSTORE_FILE.getConfigKey()) && configFlags.get(ApkPluginFlag.KEYSTORE_FILE.getConfigKey()).isTextual()) {
                        certValid = true;
                    }
                    params.put(ApkPluginFlag.KEYSTORE_FILE.getParamKey(), certValid ? 1 : 0);
                    if (certValid) {
                        String pluginCustomiseKeystoreFileName = configFlags.get(ApkPluginFlag.KEYSTORE_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(pluginCustomiseKeystoreFileName, true)) {
                            File customiseKeystorePasswordFile = new File(pluginCustomiseKeystoreFileName);
                            if (customiseKeystorePasswordFile.exists()) {
                                params.put(TaskLogger.decrypt(""), customiseKeystorePasswordFile);
                                params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(pluginCustomiseKeystoreFileName));
                            } else {
                                Log.error(TaskLogger.decrypt(""));
                            }
                        }
                    }

                    //  证书密码FILE
                    boolean certPasswordValid = false;
                    if (configFlags.has(ApkPluginFlag.KEYSTORE_PASSWORD_FILE.getConfigKey()) && configFlags.get(ApkPluginFlag.KEYSTORE_PASSWORD_FILE.getConfigKey()).isTextual()) {
                        certPasswordValid = true;
                    }
                    params.put(ApkPluginFlag.KEYSTORE_PASSWORD_FILE.getParamKey(), certPasswordValid ? 1 : 0);
                    if (certPasswordValid) {
                        String pluginCustomisePasswordFileName = configFlags.get(ApkPluginFlag.KEYSTORE_PASSWORD_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(pluginCustomisePasswordFileName, true)) {
                            File passwordFileName = new File(pluginCustomisePasswordFileName);
                            if (passwordFileName.exists()) {
                                //密码文件FILE
                                params.put(StringDecryptor.decrypt(""), passwordFileName);
                                //密码文件FILE的Md5
                                params.putString(TaskLogger.decrypt(""), Md5Util.getFileMd5(pluginCustomisePasswordFileName));
                            } else {
                                Log.error(StringDecryptor.decrypt(""));
                            }
                        }
                    }
                }

                // Every plugin path, enabled or not, leaves through this break and the final
                // return.
                break;
            // HARMONY_NEXT options need the client switch and Harmony Next VIP status. The group
            // id is added regardless.
            case HARMONY_NEXT:
                //鸿蒙Next加固
                boolean harmonyNextEnabled = ClientConfigUtils.isEnabled(ProductType.HARMONY_NEXT) && AppState.getVipInfo().isHarmonyNextVip();
                // 系统类型
                params.putString(StringDecryptor.decrypt(""), AppState.getVipInfo().getHarmonyNextVipInfo().getGid());
                if (harmonyNextEnabled) {
                    HarmonyNextConfigHandler config = HarmonyNextConfigHandler.getInstance();
                    JsonNode harmonyNextFlags = config.getConfig(null);

                    if (harmonyNextFlags == null) {
                        JsonMapper mapper = new JsonMapper();
                        harmonyNextFlags = mapper.createObjectNode();
                    }

                    // Unlike the other products, HARMONY_NEXT switches are put only when true and
                    // left out otherwise, so the server sees either 1 or no field at all. The
                    // certificate indicator is the exception and is always sent.
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.CODE_PROTECT.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.CODE_PROTECT.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.CODE_PROTECT.getParamKey(), 1);
                    }

                    boolean hasHarmonyNextCert = false;
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.CERT_FILE.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.CERT_FILE.getConfigKey()).isTextual()) {
                        hasHarmonyNextCert = true;
                    }
                    // Indicator 1 follows from a textual config value, as in the other file
                    // options. The file and its MD5 are added only if the path is non-blank and
                    // the file exists.
                    params.put(HarmonyNextFlagKey.CERT_FILE.getParamKey(), hasHarmonyNextCert ? 1 : 0);
                    if (hasHarmonyNextCert) {
                        String pluginCustomiseKeystoreFileName = harmonyNextFlags.get(HarmonyNextFlagKey.CERT_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(pluginCustomiseKeystoreFileName, true)) {
                            File harmonyNextCertFile = new File(pluginCustomiseKeystoreFileName);
                            if (harmonyNextCertFile.exists()) {
                                params.put(TaskLogger.decrypt(""), harmonyNextCertFile);
                                params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(pluginCustomiseKeystoreFileName));
                            } else {
                                Log.error(TaskLogger.decrypt(""));
                            }
                        }
                    }

                    //assets配置文件加密
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.ASSETS_ENCRYPT.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.ASSETS_ENCRYPT.getConfigKey()).asBoolean()) {
                        // The remaining switches in this case all follow the put-only-when-true
                        // rule described above.
                        params.put(HarmonyNextFlagKey.ASSETS_ENCRYPT.getParamKey(), 1);
                    }

                    //关键文件加壳检测
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.SHELL_DETECT.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.SHELL_DETECT.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.SHELL_DETECT.getParamKey(), 1);
                    }
                    //防二次打包
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.ANTI_REPACK.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.ANTI_REPACK.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.ANTI_REPACK.getParamKey(), 1);
                    }
                    //debug包加固标记
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.DEBUG_BUILD.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.DEBUG_BUILD.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.DEBUG_BUILD.getParamKey(), 1);
                    }
                    //云侦测
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.CLOUD_DETECT.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.CLOUD_DETECT.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.CLOUD_DETECT.getParamKey(), 1);
                    }
                    //TEE可信数据
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.TEE_DATA.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.TEE_DATA.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.TEE_DATA.getParamKey(), 1);
                    }
                    //屏幕渲染DFX检测
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.DFX_DETECT.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.DFX_DETECT.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.DFX_DETECT.getParamKey(), 1);
                    }
                    //应用强制行为
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.FORCED_BEHAVIOR.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.FORCED_BEHAVIOR.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.FORCED_BEHAVIOR.getParamKey(), 1);
                    }
                    //高权限可加载模块
                    if (harmonyNextFlags.has(HarmonyNextFlagKey.PRIVILEGED_MODULE.getConfigKey()) && harmonyNextFlags.get(HarmonyNextFlagKey.PRIVILEGED_MODULE.getConfigKey()).asBoolean()) {
                        params.put(HarmonyNextFlagKey.PRIVILEGED_MODULE.getParamKey(), 1);
                    }
                }
                break;
            // HARMONY options need the client switch and Harmony VIP status, with flags read from
            // LoginService's config. The group id is added regardless.
            case HARMONY:
                //鸿蒙
                boolean harmonyEnabled = ClientConfigUtils.isEnabled(ProductType.HARMONY) && AppState.getVipInfo().isHarmonyVip();
                // 系统类型
                params.putString(TaskLogger.decrypt(""), AppState.getVipInfo().getHarmonyVipInfo().getGid());
                if (harmonyEnabled) {
                    LoginService config = LoginService.getInstance();
                    JsonNode harmonyFlags = config.getConfig(null);

                    if (harmonyFlags == null) {
                        JsonMapper mapper = new JsonMapper();
                        harmonyFlags = mapper.createObjectNode();
                    }
                    // 开启NEXT
                    if (harmonyFlags.has(HarmonyFlagKey.NEXT_OPTION.getConfigKey()) && !StringUtils2.isBlankString(harmonyFlags.get(HarmonyFlagKey.NEXT_OPTION.getConfigKey()).asText(), true)) {
                        // The NEXT option is passed through as text rather than 0 or 1, and only
                        // when it is non-blank.
                        params.putString(HarmonyFlagKey.NEXT_OPTION.getParamKey(), harmonyFlags.get(HarmonyFlagKey.NEXT_OPTION.getConfigKey()).asText());
                    }

                    //应用强制行为
                    params.put(HarmonyFlagKey.FORCED_BEHAVIOR.getParamKey(), harmonyFlags.has(HarmonyFlagKey.FORCED_BEHAVIOR.getConfigKey()) && harmonyFlags.get(HarmonyFlagKey.FORCED_BEHAVIOR.getConfigKey()).asBoolean() ?
                            1 : 0);

                    //关键文件加壳检测
                    params.put(HarmonyFlagKey.SHELL_DETECT.getParamKey(), harmonyFlags.has(HarmonyFlagKey.SHELL_DETECT.getConfigKey()) && harmonyFlags.get(HarmonyFlagKey.SHELL_DETECT.getConfigKey()).asBoolean() ?
                            1 : 0);

                    //自定义文件路径
                    boolean hasCustomFile = false;
                    // The custom file and keystore options use the indicator-then-attach pattern,
                    // with no extra gate.
                    if (harmonyFlags.has(HarmonyFlagKey.CUSTOM_FILE.getConfigKey()) && harmonyFlags.get(HarmonyFlagKey.CUSTOM_FILE.getConfigKey()).isTextual()) {
                        hasCustomFile = true;
                    }
                    params.put(HarmonyFlagKey.CUSTOM_FILE.getParamKey(), hasCustomFile ? 1 : 0);
                    if (hasCustomFile) {
                        String customFile = harmonyFlags.get(HarmonyFlagKey.CUSTOM_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(customFile, true)) {
                            File customFileFile = new File(customFile);
                            if (customFileFile.exists()) {
                                params.put(StringDecryptor.decrypt(""), customFileFile);
                                params.putString(TaskLogger.decrypt(""), Md5Util.getFileMd5(customFile));
                            } else {
                                Log.error(StringDecryptor.decrypt(""));
                            }
                        }
                    }

                    //  安装包签名文件
                    boolean keyStoreFile = false;
                    if (harmonyFlags.has(HarmonyFlagKey.KEYSTORE_FILE.getConfigKey()) && harmonyFlags.get(HarmonyFlagKey.KEYSTORE_FILE.getConfigKey()).isTextual()) {
                        keyStoreFile = true;
                    }
                    params.put(HarmonyFlagKey.KEYSTORE_FILE.getParamKey(), keyStoreFile ? 1 : 0);
                    if (keyStoreFile) {
                        String keyStoreFileName = harmonyFlags.get(HarmonyFlagKey.KEYSTORE_FILE.getConfigKey()).asText();
                        if (!StringUtils2.isBlankString(keyStoreFileName, true)) {
                            File keyFile = new File(keyStoreFileName);
                            if (keyFile.exists()) {
                                // 安装包签名文件
                                params.put(TaskLogger.decrypt(""), keyFile);
                                //   Md5
                                params.putString(StringDecryptor.decrypt(""), Md5Util.getFileMd5(keyStoreFileName));
                            } else {
                                Log.error(TaskLogger.decrypt(""));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Reached by disabled AAB, every APK_PLUGIN task, both Harmony types and the default case.
        // APK and enabled AAB return earlier.
        return params;
    }
}
