/*
 * Reads a JSON object response and checks one status field against an expected value. Only when it
 * matches does it turn a nested array into PlanRenewInfo objects. Any other outcome leaves the
 * list as it was, which is empty by default.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.b.b.x.KeystoreManager;

import java.util.ArrayList;

import lombok.Getter;

/**
 * 套餐到期提醒响应结果
 */
public class PlanNotifyParser extends AbstractIBaseParser {

    @Getter
    private ArrayList<PlanRenewInfo> planRenewInfos = new ArrayList<>();

    @Override
    public void parseBody(String strBody) {
        Log.infoCaller(strBody);
        if (StringUtils2.isBlank(strBody))
            return;

        try {
            ObjectMapper mapper = new JsonMapper();
            JsonNode ret = mapper.readTree(strBody);
            String errno = ret.get("").asText();
            // A non-matching status ends parsing early, so an error response keeps planRenewInfos
            // unchanged.
            if (!errno.equals(""))
                return;

            // The nested node is re-serialised with toString so that it can be bound to a typed
            // list through the TypeReference.
            String strInfo = ret.get(KeystoreManager.decode("")).toString();
            this.planRenewInfos = mapper.readValue(strInfo, new TypeReference<ArrayList<PlanRenewInfo>>() {});
        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
    }
}
