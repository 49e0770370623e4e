/*
 * A singleton holding VIP info. parseBody binds the whole body to VipInfo using a mapper built
 * with the argument 2, and getVipInfo returns the last value bound. The value starts as an empty
 * VipInfo, and a blank or failing body leaves it unchanged.
 */
package com.qihoo.jiagu.network.parser.account;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

public class VipInfoParser extends AbstractIBaseParser {

    private static VipInfoParser instance = null;

    /**
     * Marked synchronized so that concurrent first calls share one lazily created instance.
     */
    public synchronized static VipInfoParser getInstance() {
        if (instance == null) {
            instance = new VipInfoParser();
        }
        return instance;
    }

    @Getter
    private VipInfo vipInfo = new VipInfo();

    private VipInfoParser() {
    }

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;

        ObjectMapper mapper = new JsonMapper(2);
        try {
            vipInfo = mapper.readValue(strBody, VipInfo.class);

        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
    }
}
