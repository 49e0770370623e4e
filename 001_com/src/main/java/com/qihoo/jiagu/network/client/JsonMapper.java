/*
 * Jackson ObjectMapper whose deserialization settings are chosen by an integer at construction;
 * the no-argument constructor passes 0, which keeps Jackson's defaults.
 */
package com.qihoo.jiagu.network.client;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonMapper extends ObjectMapper {

    public JsonMapper() {
        this(0);
    }

    public JsonMapper(int features) {
        super();

        // Runs inside the constructor, so the chosen features are in place before any caller can
        // read with this mapper.
        applyFeatures(features);
    }

    // 1: ignore unknown properties; 2: accept empty arrays and strings as null objects; other values keep the defaults
    private void applyFeatures(int features) {
        JsonMapper jsonMapper = this;
        // configure changes only this instance, so each new JsonMapper(1) or JsonMapper(2) carries
        // its own settings.
        switch (features) {
            case 1:
                jsonMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                break;
            case 2:
                jsonMapper.configure(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT, true);
                jsonMapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
                break;
            default:
                break;
        }
    }
}
