/*
 * A singleton that reads a version-check response whose body is a JSON array and binds the array's
 * first element to a VersionReleaseInfo. The value stays null until a non-empty array is parsed. A
 * later blank, empty or malformed body keeps the last good result.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

/**
 * 版本检查响应结果
 */
public class VersionCheckParser extends AbstractIBaseParser {

    @Getter
    private VersionReleaseInfo versionReleaseInfo;
    @JsonIgnore
    private static VersionCheckParser instance = null;

    private VersionCheckParser() {
    }

    public synchronized static VersionCheckParser getInstance() {
        if (instance == null) {
            instance = new VersionCheckParser();
        }
        return instance;
    }

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;
        ObjectMapper mapper = new JsonMapper(2);

        try {
            JsonNode ret = mapper.readTree(strBody);
            // 响应结果为空
            if (ret == null || ret.isEmpty())
                return;

            // Only element 0 is bound and later entries are ignored. For a non-array body, get(0)
            // returns null, and the broad catch logs the resulting failure.
            this.versionReleaseInfo = mapper.readValue(ret.get(0).toString(), VersionReleaseInfo.class);
        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
    }
}
