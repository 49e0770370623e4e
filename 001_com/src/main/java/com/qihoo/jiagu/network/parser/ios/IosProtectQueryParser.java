/*
 * Reads a JSON body of protection-query entries and keeps the last one, exposing its id, status,
 * code and message. readTree accepts either an array or an object, and iterating a JsonNode object
 * visits its field values, so each element or value is bound in turn. Message and code may also
 * arrive under the names emsg and ecode. Blank, empty or malformed input keeps the prior state.
 */
package com.qihoo.jiagu.network.parser.ios;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.network.parser.ProtectStatus;

import lombok.Data;

public class IosProtectQueryParser extends AbstractIBaseParser implements ProtectStatus {
    private IosProtectQueryState state = new IosProtectQueryState();

    @Override
    public String getMsg() {
        return this.state.getMsg();
    }

    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        ObjectMapper objectMapper = new JsonMapper();

        JsonNode node;
        try {
            node = objectMapper.readTree(body);
            // isEmpty is true for an empty array or object, so "[]" or "{}" returns without
            // touching state.
            if (node == null || node.isEmpty()) {
                return;
            }

            for (JsonNode n : node) {
                // Each element is turned back into JSON text and bound to the state class, and
                // each pass overwrites state. For [{"status":1},{"status":2}], getStatus then
                // returns 2.
                state = objectMapper.readValue(n.toString(), IosProtectQueryState.class);
            }
        } catch (JsonProcessingException e2) {
            Log.error(e2.toString());
        }
    }


    @Data
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    private static class IosProtectQueryState {
        private String id = "";
        private int status = 0;
        private int code = 0;
        private String msg = "";

        public IosProtectQueryState() {
        }

        /**
         * The alias lets an entry carrying emsg fill msg through this setter.
         */
        @JsonAlias({"emsg"})
        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * The alias lets ecode fill code, so both spellings of the response report through
         * getCode.
         */
        @JsonAlias({"ecode"})
        public void setCode(int code) {
            this.code = code;
        }


    }

    public IosProtectQueryState getIosProtectQueryState() {
        return this.state;
    }

    @Override
    public int getStatus() {
        return this.state.getStatus();
    }

    public int getCode() {
        return this.state.getCode();
    }

    public String getId() {
        return this.state.getId();
    }

}
