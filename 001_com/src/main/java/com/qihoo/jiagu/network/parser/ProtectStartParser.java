/*
 * Pulls one text field out of the JSON response to a protect start request into appInfoKey. A
 * blank body or a parse error leaves the key as the empty string.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.shared.product.model.text.TextBuilder;

import lombok.Getter;

/**
 * 开启加固响应结果
 */
public class ProtectStartParser extends AbstractIBaseParser {

    @Getter
    private String appInfoKey = "";

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;

        try {
            ObjectMapper mapper = new JsonMapper();
            JsonNode ret = mapper.readTree(strBody);
            // asText("") yields the empty string when the node holds a JSON null instead of text.
            this.appInfoKey = ret.get(TextBuilder.build(""))
                    .asText("");

        } catch (JsonProcessingException ex) {
            Log.error("" + ex.toString());
        }
    }
}
