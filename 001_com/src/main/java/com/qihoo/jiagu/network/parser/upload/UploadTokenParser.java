/*
 * Extracts a token string from a JSON response object, taking the field name from a decoding
 * helper at runtime. The token stays empty until a successful parse. A blank body keeps the
 * previous value, and malformed JSON is logged.
 */
package com.qihoo.jiagu.network.parser.upload;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.util.LanguageUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;

import lombok.Getter;

public class UploadTokenParser extends AbstractIBaseParser {
    @Getter
    private String token = "";

    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        ObjectMapper objectMapper = new JsonMapper();

        try {
            JsonNode node = objectMapper.readTree(body);

            // asText("") maps a JSON null token to the empty string.
            token = node.get(LanguageUtil.xorDecode("")).asText("");
        } catch (JsonProcessingException e) {
            Log.error(e.toString());
        }
    }

}
