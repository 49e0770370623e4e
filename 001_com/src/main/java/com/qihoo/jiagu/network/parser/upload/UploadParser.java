/*
 * Reads two strings, an apk info key and an id, from a JSON response object. Their field names are
 * produced at runtime by decoding helpers rather than written as literals. Both default to empty,
 * and a blank body or malformed JSON leaves them unchanged.
 */
package com.qihoo.jiagu.network.parser.upload;

import com.base.text.codec.IdKeys;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.MultiChannelBuilder;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;

import lombok.Getter;

public class UploadParser extends AbstractIBaseParser {
    @Getter
    private String apkInfoKey = "";
    @Getter
    private String id = "";


    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        ObjectMapper objectMapper = new JsonMapper();

        try {
            JsonNode node = objectMapper.readTree(body);
            if (node == null) {
                return;
            }
            // asText("") yields the empty string when the field holds JSON null. The key is
            // assigned before the id is read.
            apkInfoKey = node.get(MultiChannelBuilder.decodeString("")).asText("");
            id = node.get(IdKeys.decodeString("")).asText("");
        } catch (JsonProcessingException e) {
            Log.error(e.toString());
        }
    }

}
