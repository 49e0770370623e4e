/*
 * Turns a response body holding a JSON array into a list of NotifyInfo objects, which callers read
 * through the Lombok getter. The list is replaced only when parsing succeeds.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.NotifyInfo;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.ArrayList;

import lombok.Getter;

/**
 * 通知公告响应结果
 */
public class NotifyParser extends AbstractIBaseParser {

    /**
     * Starts as an empty list, so callers get an empty list rather than null when the body is
     * blank or malformed.
     */
    @Getter
    private ArrayList<NotifyInfo> arrInfo = new ArrayList<>();

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;

        ObjectMapper mapper = new JsonMapper();
        try {
            this.arrInfo = mapper.readValue(strBody, new TypeReference<ArrayList<NotifyInfo>>() {});
        } catch (JsonProcessingException ex) {
            Log.error("" + ex.toString());
        }
    }
}
