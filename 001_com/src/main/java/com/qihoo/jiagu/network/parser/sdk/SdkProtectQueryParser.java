/*
 * Parses a JSON body into an SdkProtectState and reports its status and error message through
 * ProtectStatus. Only the first element of the body is used. Blank, empty or malformed input
 * leaves the current state, which starts as a fresh SdkProtectState.
 */
package com.qihoo.jiagu.network.parser.sdk;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.states.SdkProtectState;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.ProtectStatus;

import lombok.Getter;
import lombok.Setter;

public class SdkProtectQueryParser extends AbstractIBaseParser implements ProtectStatus {
    @Getter
    @Setter
    private SdkProtectState state = new SdkProtectState();

    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        ObjectMapper objectMapper = new JsonMapper();

        try {
            JsonNode node = objectMapper.readTree(body);
            if (node == null || node.isEmpty()) {
                return;
            }

            // get(0) takes index 0 of the array, which is turned back into JSON text and bound to
            // SdkProtectState. Any further elements are ignored.
            state = objectMapper.readValue(node.get(0).toString(), SdkProtectState.class);
        } catch (JsonProcessingException e2) {
            Log.error(e2.toString());
        }
    }

    @Override
    public int getStatus() {
        return state.getStatus();
    }

    @Override
    public String getMsg() {
        // The ProtectStatus message comes from the state's error message field.
        return state.getErrorMsg();
    }
}
