/*
 * Keeps push content in a lazily created singleton. parseBody binds the response body to a
 * PushContent, which later readers get through getPushContent. A blank or unparsable body keeps
 * the previous content, which begins as an empty PushContent.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.PushContent;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

/**
 * 推送内容响应结果
 */
public class PushContentParser extends AbstractIBaseParser {

    @Getter
    private PushContent pushContent = new PushContent();
    @JsonIgnore
    private static PushContentParser instance = null;

    private PushContentParser() {
    }

    /**
     * Marked synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static PushContentParser getInstance() {
        if (instance == null) {
            instance = new PushContentParser();
        }
        return instance;
    }

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;
        ObjectMapper mapper = new JsonMapper();

        try {
            this.pushContent = mapper.readValue(strBody, PushContent.class);
        } catch (Exception ex) {
            Log.error("" + ex.toString());
        }
    }

}
