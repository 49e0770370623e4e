/*
 * Binds the phone-binding response body directly to an AccountPhoneBoundInfo. Before any
 * successful parse, callers get an empty object rather than null. A blank or malformed body leaves
 * the last value in place.
 */
package com.qihoo.jiagu.network.parser.account;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

public class AccountPhoneBoundParser extends AbstractIBaseParser {

    @Getter
    private AccountPhoneBoundInfo accountPhoneBoundInfo = new AccountPhoneBoundInfo();

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;
        ObjectMapper mapper = new JsonMapper(1);
        try {
            accountPhoneBoundInfo = mapper.readValue(strBody, AccountPhoneBoundInfo.class);
        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
    }
}
