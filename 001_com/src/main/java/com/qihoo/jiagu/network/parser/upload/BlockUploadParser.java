/*
 * Binds an upload block response body into a BlockUploadResult held for the caller. A blank body
 * returns early. Any exception during parsing is logged and keeps the earlier value.
 */
package com.qihoo.jiagu.network.parser.upload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.upload.BlockUploadResult;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;

import lombok.Getter;
import lombok.Setter;

public class BlockUploadParser extends AbstractIBaseParser {
    @Getter
    @Setter
    private BlockUploadResult blockUploadResult = null;

    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        // Surrounding whitespace is trimmed before binding.
        body = body.trim();
        ObjectMapper objectMapper = new JsonMapper();

        try {
            blockUploadResult = objectMapper.readValue(body, BlockUploadResult.class);
        } catch (Exception e) {
            Log.error(e.toString());
        }
    }

}
