package com.qihoo.jiagu.config;

import com.app.data.sync.info.InfoLoader;
import com.qihoo.jiagu.EnvFlags;
import com.qihoo.jiagu.bean.PushContent;
import com.alveto.core.cert.StringDecoder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ServerUrls {

    public static final String emptyStringA = "";
    public static final String emptyStringIa  = "";
    public static final String emptyStringCa = "";
    public static final String emptyStringT = "";
    public static final String emptyStringJ = "";
    public static final String emptyStringX = "";

    public static final String baseAccountUrl = "https://id.example/";
    public static final String findPasswordUrl = "https://id.example/findpwd/";
    public static final String registerUrl = "https://id.example/reg/";

    public static final String forumUrl = "https://forum.example/forum.php?mod=forumdisplay&fid=2663";

    // QA server when the debug flag is set
    public static final String serverBaseUrl = !EnvFlags.sdkDebugEnv ? InfoLoader.decode("") : "https://qa.portal.example/";

    public static final String defaultBaseUrlCopy = serverBaseUrl;
    public static final String help143Url = serverBaseUrl + "#/global/help/143";
    public static final String help322Url = serverBaseUrl + "#/global/help/322";
    public static final String help84Url = serverBaseUrl + "#/global/help/84";
    public static final String downloadPageUrl = serverBaseUrl + "#/global/download";
    public static final String accountsPageUrl = serverBaseUrl + "#/global/accounts";
    public static final String accountNotifyUrl = serverBaseUrl + "web/account/notify";
    public static final String accountCheckUrl = serverBaseUrl + "web/account/check";
    public static final String vipPackagesUrl = serverBaseUrl + "#/global/vip/packages";
    public static final String help282Url = serverBaseUrl + "#/global/help/282";
    public static final String help299Url = serverBaseUrl + "#/global/help/299";
    public static final String welfareCenterUrl = serverBaseUrl + "#/global/welfare/center";
    public static final String cloudStoreUrl = serverBaseUrl + "#/global/cloudStore";
    public static final String assistantPageUrl = serverBaseUrl + "#/global/secure/intelligent_assistant?index=1";
    public static final String libsDemoUrl = serverBaseUrl + "manage/libs_demo.zip";
    public static final String appDetailsUrl = serverBaseUrl + "#/global/details/app";
    public static final String jiaguAabDetailsUrl = serverBaseUrl + "#/global/details/JiaguAAB";
    public static final String sourceDetailsUrl = serverBaseUrl + "#/global/details/source";
    public static final String hongMengDetailsUrl = serverBaseUrl + "#/global/details/HongMeng";
    public static final String hongMengNextUrl = serverBaseUrl + "#/global/details/HongMengNext";
    public static final String sdkDetailsUrl = serverBaseUrl + "#/global/details/sdk";
    public static final String h5DetailsUrl = serverBaseUrl + "#/global/details/h5";
    public static final String sourceCodeDetailsUrl = serverBaseUrl + "#/global/details/sourceCode";
    public static final String toolClientUrl = serverBaseUrl + "web/tool/client";
    public static final String versionDetailUrl = serverBaseUrl + "web/version/detail?id=2";
    public static final String sliceTokenUrl = serverBaseUrl + "web/upload/sliceToken";
    public static final String uploadChannelUrl = serverBaseUrl + "web/upload/upChannel";
    public static final String uploadProxyUrl = serverBaseUrl + "web/upload/proxy";
    public static final String protectionStartUrl = serverBaseUrl + "web/protection/start";
    public static final String protectionStatusUrl = serverBaseUrl + "web/protection/status";
    public static final String protectionDownInfoV2Url = serverBaseUrl + "web/protection/downInfoV2";
    public static final String protectionDownloadUrl = serverBaseUrl + "web/protection/download";
    public static final String harmonyStartUrl = serverBaseUrl + "web/harmony/start";
    public static final String harmonyStatusUrl = serverBaseUrl + "web/harmony/status";
    public static final String harmonyDownloadUrl = serverBaseUrl + "web/harmony/download";
    public static final String iosStartUrl = serverBaseUrl + "iosweb/protection/start2";
    public static final String iosStatusUrl = serverBaseUrl + "iosweb/protection/status2";
    public static final String iosDownInfoUrl = serverBaseUrl + "iosweb/protection/downInfo";
    public static final String sdkProtectUrl = serverBaseUrl + "web/sdk/protect";
    public static final String sdkStatusUrl = serverBaseUrl + "web/sdk/status";
    public static final String sdkDownInfoUrl = serverBaseUrl + "web/sdk/downInfo";
    public static final String h5ProtectUrl = serverBaseUrl + "web/h5/protect";
    public static final String h5StatusUrl = serverBaseUrl + "web/h5/status";
    public static final String h5DownInfoUrl = serverBaseUrl + "web/h5/downinfo";
    public static final String infoContentUrl = serverBaseUrl + "api/info/content2";
    public static final String accountInfoUrl = serverBaseUrl + "web/account/info";
    public static final String serviceListUrl = serverBaseUrl + "web/account/svclistv4";
    public static final String userCheckUrl = serverBaseUrl + "web/user/check";
    public static final String accountUpdateUrl = serverBaseUrl + "api/account/update";
    public static final String captchaUrl = serverBaseUrl + "api/account/captcha";
    public static final String bindPhoneUrl = serverBaseUrl + "web/account/uphone";
    public static final String popupContentUrl = serverBaseUrl + "web/popup/content";
    public static final String messagePopUrl = serverBaseUrl + "api/message/pop";

    // template type -> [download url, display text]
    public static final HashMap<Integer, List<String>> templateDownloadMap = new HashMap<Integer, List<String>>() {
        {
            put(3 & 5, Arrays.asList(serverBaseUrl + "web/template/download?type=101", StringDecoder.decode("")));
            put(5 >> 1, Arrays.asList(serverBaseUrl + "web/template/download?type=102", PushContent.decode("")));
            put(-(-3), Arrays.asList(serverBaseUrl + "web/template/download?type=103", StringDecoder.decode("")));
            put(-(-4), Arrays.asList(serverBaseUrl + "web/template/download?type=104", PushContent.decode("")));
            put(0x3f & 0x4b, Arrays.asList(serverBaseUrl + "web/template/download?type=201", StringDecoder.decode("")));
            put(12 & 127, Arrays.asList(serverBaseUrl + "web/template/download?type=202", PushContent.decode("")));
            put(15 & 125, Arrays.asList(serverBaseUrl + "web/template/download?type=203", StringDecoder.decode("")));
            put(127 & 14, Arrays.asList(serverBaseUrl + "web/template/download?type=204", PushContent.decode("")));
            put(0x37 & 0x5c, Arrays.asList(serverBaseUrl + "web/template/download?type=101", StringDecoder.decode("")));
            put(0x37 & 0x5d, Arrays.asList(serverBaseUrl + "web/template/download?type=102", PushContent.decode("")));
            put(31 & 126, Arrays.asList(serverBaseUrl + "web/template/download?type=150", StringDecoder.decode("")));
        }
    };

    public static final String template301Url = serverBaseUrl + "web/template/download?type=301";

    public static final String helpCenterUrl = serverBaseUrl;
    public static final String siteUrl = serverBaseUrl;
    public static final String HOME_URL = serverBaseUrl;
    public static final String OFFICIAL_SITE = serverBaseUrl;
    public static final String HELP_URL = help143Url;
    public static final String usageHelpUrl = help143Url;
    public static final String GUIDE_URL = help84Url;
    public static final String manualUrl = help322Url;
    public static final String AGREEMENT_URL = help299Url;
    public static final String PRIVACY_URL = help282Url;
    public static final String CONTACT_URL = assistantPageUrl;
    public static final String CONTACT_PAGE = assistantPageUrl;
    public static final String pushPageUrl = welfareCenterUrl;
    public static final String updateUrl = downloadPageUrl;
}
