/*
 * A singleton that binds the user-auth response body to a UserAuthInfo, which callers read through
 * getUserAuthInfo. The field starts as an empty UserAuthInfo and is replaced only by a successful
 * bind, so blank or malformed bodies keep the last value.
 */
package com.qihoo.jiagu.network.parser.account;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.account.UserAuthInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

/**
 * 用户认证信息响应结果
 */
public class UserAuthInfoParser extends AbstractIBaseParser {

    private static UserAuthInfoParser instance = null;

    @Getter
    private UserAuthInfo userAuthInfo = new UserAuthInfo();

    private UserAuthInfoParser() {
    }

    public synchronized static UserAuthInfoParser getInstance() {
        if ( instance == null ) {
            instance = new UserAuthInfoParser();
        }
        return instance;
    }

    @Override
    public void parseBody(String strBody) {
        if ( StringUtils2.isBlank(strBody) ) {
            return;
        }

        ObjectMapper mapper = new JsonMapper();
        try {
            userAuthInfo = mapper.readValue(strBody, UserAuthInfo.class);

        } catch ( Exception ex ) {
            // Failures go through Log.exception, which receives the exception object itself rather
            // than its toString text.
            Log.exception(ex, "");
        }
    }

}
