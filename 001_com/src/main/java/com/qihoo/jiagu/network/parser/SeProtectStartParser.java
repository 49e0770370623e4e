/*
 * Extracts one key id from a protect start response. The JSON field name is chosen by the product
 * type given at construction: ENHANCED, PROFESSIONAL and ENTERPRISE use the name from
 * StringDecryptor.decrypt, and every other type uses the one from LogIos.decode. Parse errors are
 * logged by a switch on the same type. A failure leaves infoKeyId empty or at its earlier value.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.common.base.codec.StringDecryptor;
import com.app.migration.loader.ProductType;

import lombok.Getter;

/**
 * 开启加固响应结果
 */
public class SeProtectStartParser extends AbstractIBaseParser {

    @Getter
    private String infoKeyId = "";

    /**
     * Fixed at construction; it is read both to pick the field name and to choose the logging
     * branch on failure.
     */
    private final ProductType protectType;

    public SeProtectStartParser(ProductType protectType) {
        this.protectType = protectType;
    }

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;

        try {
            ObjectMapper mapper = new JsonMapper();
            String errField = LogIos.decode("");
            if (this.protectType == ProductType.ENHANCED
                    || this.protectType == ProductType.PROFESSIONAL
                    || this.protectType == ProductType.ENTERPRISE) {
                errField = StringDecryptor.decrypt("");
            }
            JsonNode ret = mapper.readTree(strBody);
            // asText("") maps a JSON null value to the empty string.
            this.infoKeyId = ret.get(errField).asText("");

        } catch (JsonProcessingException ex) {
            switch (this.protectType) {
                case STANDARD:
                    Log.error("" + ex.toString());
                    break;
                case ENHANCED:
                case PROFESSIONAL:
                    Log.error("" + ex.toString());
                    break;
                case ENTERPRISE:
                    Log.error("" + ex.toString());
                    break;
            }
        }
    }
}
