/*
 * Builds response parsers: most methods call a static API method for response text, feed the text
 * to a parser, and return that parser. Some methods return null when the text is blank, tested
 * with StringUtils2.isBlankString or isBlank. The VipInfo, AccountInfo and UserAuthInfo methods
 * parse whatever came back and never return null. Some parsers come from getInstance() and others
 * from new, so a caller should not assume it receives a fresh object. The last two methods take
 * the response text from the caller and make no request.
 */
package com.qihoo.jiagu.util;

import com.qihoo.jiagu.network.parser.DownloadClientParser;
import com.qihoo.jiagu.network.parser.IpQueryParser;
import com.qihoo.jiagu.network.parser.PlanNotifyParser;
import com.qihoo.jiagu.network.parser.PushContentParser;
import com.qihoo.jiagu.network.parser.VersionCheckParser;
import com.qihoo.jiagu.network.parser.account.AccountInfoParser;
import com.qihoo.jiagu.network.parser.account.AccountPhoneBoundParser;
import com.qihoo.jiagu.network.parser.account.UserAuthInfoParser;
import com.qihoo.jiagu.network.parser.account.VipInfoParser;
import com.qihoo.jiagu.network.parser.upload.BlockUploadParser;
import com.qihoo.jiagu.network.parser.upload.ObjectRequestParser;
import com.qihoo.jiagu.network.upload.ServerApi;
import com.qihoo.jiagu.network.upload.SignedApi;
import com.qihoo.jiagu.network.upload.UserInfoApi;

public class ParserFactory {

    public static DownloadClientParser createDownloadClientParser() {
        // Each call makes the request again, because nothing is cached here.
        String responseText = UserInfoApi.fetchUserInfo();
        // A null or whitespace-only response gives null, so callers must check for null before
        // use.
        if (!StringUtils2.isBlankString(responseText, true)) {
            DownloadClientParser parser = new DownloadClientParser();
            parser.parse(responseText);
            return parser;
        }
        return null;
    }

    public static PlanNotifyParser createPlanNotifyParser() {
        String responseText = ServerApi.fetchAccount();
        if (!StringUtils2.isBlank(responseText)) {
            PlanNotifyParser parser = new PlanNotifyParser();
            // This parser is driven through parseBody, while others use parse. Keep the entry
            // point each parser is called with.
            parser.parseBody(responseText);
            return parser;
        }
        return null;
    }

    public static IpQueryParser createIpQueryParser() {
        String responseText = SignedApi.requestSigned();
        if (!StringUtils2.isBlank(responseText)) {
            // The instance comes from getInstance() and is then re-parsed with the new body on
            // every call.
            IpQueryParser parser = IpQueryParser.getInstance();
            parser.parseBody(responseText);
            return parser;
        }
        return null;
    }

    public static VersionCheckParser createVersionCheckParser() {
        String responseText = SignedApi.fetchConfig();
        if (!StringUtils2.isBlank(responseText)) {
            VersionCheckParser parser = VersionCheckParser.getInstance();
            parser.parse(responseText);
            return parser;
        }
        return null;
    }

    public static PushContentParser createPushContentParser() {
        String responseText = ServerApi.fetchAppToken();
        if (!StringUtils2.isBlankString(responseText, true)) {
            PushContentParser parser = PushContentParser.getInstance();
            parser.parse(responseText);
            return parser;
        }
        return null;
    }

    public static VipInfoParser createVipInfoParser() {
        String responseText = ServerApi.fetchVersion();
        // There is no blank check: a null or empty response goes straight to parse, and the parser
        // is returned whatever happens.
        VipInfoParser parser = VipInfoParser.getInstance();
        parser.parse(responseText);
        return parser;
    }

    public static AccountInfoParser createAccountInfoParser() {
        String responseText = ServerApi.queryStatus();
        // Like the VipInfo method, this one always returns the parser, even after a blank
        // response.
        AccountInfoParser parser = AccountInfoParser.getInstance();
        parser.parse(responseText);
        return parser;
    }

    public static AccountPhoneBoundParser createAccountPhoneBoundParser() {
        String responseText = ServerApi.fetchLicense();
        if (!StringUtils2.isBlank(responseText)) {
            AccountPhoneBoundParser parser = new AccountPhoneBoundParser();
            parser.parse(responseText);
            return parser;
        }
        return null;
    }

    public static UserAuthInfoParser createUserAuthInfoParser() {
        String responseText = ServerApi.fetchUpdate();
        // There is no blank guard, so what happens on an empty response is left to
        // UserAuthInfoParser.parse.
        UserAuthInfoParser parser = UserAuthInfoParser.getInstance();
        parser.parse(responseText);
        return parser;
    }

    /**
     * The caller supplies the text and nothing is validated before parseBody.
     */
    public static ObjectRequestParser createObjectRequestParser(String responseText) {
        ObjectRequestParser parser = new ObjectRequestParser();
        parser.parseBody(responseText);
        return parser;
    }

    /**
     * Always returns a new parser, built from the text the caller passed in.
     */
    public static BlockUploadParser createBlockUploadParser(String responseText) {
        BlockUploadParser parser = new BlockUploadParser();
        parser.parseBody(responseText);
        return parser;
    }

}
