/*
 * Parses a JSON array of protection-query entries into one state object and serves its id, status,
 * code and message through the ProtectStatus accessors. parseBody replaces the held state with the
 * last array element. A blank body, an empty array or a JSON error leaves the earlier state in
 * place. That state starts with an empty id and message and zero status and code.
 */
package com.qihoo.jiagu.network.parser.h5;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.ProtectStatus;

import java.util.ArrayList;

import lombok.Data;

public class H5ProtectQueryParser extends AbstractIBaseParser implements ProtectStatus {
    /**
     * Starts as a default-valued instance so the getters have something to read before any parse.
     */
    private H5ProtectQueryState state = new H5ProtectQueryState();

    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        ObjectMapper objectMapper = new JsonMapper();

        try {
            // The anonymous TypeReference keeps the generic element type for Jackson, so each
            // element binds to the nested state class, where unknown properties are ignored.
            ArrayList<H5ProtectQueryState> list = objectMapper.readValue(body, new TypeReference<ArrayList<H5ProtectQueryState>>() {
            });
            // the last entry of the list wins
            for (H5ProtectQueryState h5ProtectQueryState : list) {
                state = h5ProtectQueryState;
            }
        } catch (JsonProcessingException e) {
            // Malformed JSON is logged and swallowed, and the state from before the call stays.
            Log.error(e.toString());
        }
    }

    public int getCode() {
        return state.getCode();
    }

    @Override
    public String getMsg() {
        return state.getMsg();
    }

    @Override
    public int getStatus() {
        return state.getStatus();
    }

    public String getId() {
        return state.getId();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    @Data
    private static class H5ProtectQueryState {
        private String id = "";
        private int status = 0;
        private int code = 0;
        private String msg = "";

        public H5ProtectQueryState() {
        }

    }
}
