/*
 * Holds one block's upload state: whether it is the last block, the URL for its next block, its
 * bid and its begin/end offsets. Lombok's @Data supplies the accessors. Unknown JSON fields are
 * skipped when reading, and toJson writes the object back out as JSON.
 */
package com.qihoo.jiagu.bean.upload.liveCloud;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockHead {
    @JsonProperty("is_last_block")
    private boolean isLastBlock;
    @JsonProperty("next_block_url")
    private String nextBlockUrl;
    private int bid;
    private long begin;
    private long end;

    @Override
    public String toString() {
        return "BlockHead(isLastBlock=" + isLastBlock() + ", nextBlockUrl=" + getNextBlockUrl() + "" + getBid()
                + ", begin=" + getBegin() + ", end=" + getEnd() + ")";
    }

    public String toJson() {
        String result = "";
        ObjectMapper json = new JsonMapper();
        // On a serialization error the error is logged and the empty string is returned, so
        // callers get "" and never null.
        try {
            result = json.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            Log.errorWithTags(e, new String[2 & 5]);
        }
        return result;
    }
}
