/*
 * A singleton holding account registration info, filled by binding the whole JSON response body to
 * UserRegistrationInfo. The body is first read as a tree and then re-serialised for binding. A
 * blank or unparsable body keeps the previously stored info, which is null before the first
 * successful parse.
 */
package com.qihoo.jiagu.network.parser.account;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

/**
 * 获取账号信息响应结果
 */
public class AccountInfoParser extends AbstractIBaseParser {

    @Getter
    private UserRegistrationInfo userRegistrationInfo;
    /**
     * Created lazily by getInstance; its synchronized modifier keeps concurrent first calls from
     * making two parsers.
     */
    private static AccountInfoParser instance = null;

    private AccountInfoParser() {
    }

    public synchronized static AccountInfoParser getInstance() {
        if (instance == null) {
            instance = new AccountInfoParser();
        }
        return instance;
    }

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;
        ObjectMapper mapper = new JsonMapper();
        try {
            JsonNode ret = mapper.readTree(strBody);
            if (ret == null) {
                return;
            }
            this.userRegistrationInfo = mapper.readValue(ret.toString(),
                    UserRegistrationInfo.class);

        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
    }
}
