/*
 * Singleton parser for an IP lookup body: it reads an integer field of the body and, only when
 * that value is 0, binds a nested node into IpInfo and then sets its IP from the text of a
 * top-level field. Any other value sets ipInfo to null. A missing field makes get return null and
 * the following call throw inside the try, so the error is logged and ipInfo stays as it was.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.bean.IpInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.download.base.TaskLogger;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

public class IpQueryParser extends AbstractIBaseParser {

    @Getter
    private IpInfo ipInfo;

    @JsonIgnore
    private static IpQueryParser instance;

    /**
     * synchronized keeps concurrent first calls from creating two instances; all callers then
     * share one ipInfo and one error state, so overlapping parses overwrite each other.
     */
    public static synchronized IpQueryParser getInstance() {
        if (instance == null) {
            instance = new IpQueryParser();
        }
        return instance;
    }

    private IpQueryParser() {
    }

    @Override
    public void parseBody(String rawJsonResult) {
        if (StringUtils2.isBlank(rawJsonResult)) {
            return;
        }
        ObjectMapper mapper = new JsonMapper(1);
        try {
            JsonNode root = mapper.readTree(rawJsonResult);
            // asInt(-4 >> 2) gives -1 for a value that cannot be read as an int, so that case
            // takes the null branch.
            if (root.get(JpaSessionManager.unscramble((Object) "")).asInt(-4 >> 2) == 0) {
                // toPrettyString serializes the nested node again so readValue can bind it, with
                // unknown properties ignored by JsonMapper(1).
                ipInfo = mapper.readValue(root.get(TaskLogger.decode("")).toPrettyString(), IpInfo.class);
                ipInfo.setIp(root.get(JpaSessionManager.unscramble((Object) "")).asText());
            } else {
                ipInfo = null;
            }
        } catch (Exception e) {
            Log.error("" + e.toString());
        }
    }
}
