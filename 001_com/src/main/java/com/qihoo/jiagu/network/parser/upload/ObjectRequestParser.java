/*
 * Binds an object-request response into ObjectRequestResult and then edits its block list. Each
 * block flagged as the last one has its bid, begin and end reset to zero. Any exception is logged
 * with no tags. A result bound before a failure in the loop stays assigned.
 */
package com.qihoo.jiagu.network.parser.upload;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.bean.upload.liveCloud.BlockHead;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

public class ObjectRequestParser extends AbstractIBaseParser {
    @Getter
    @Setter
    private ObjectRequestResult objectRequestResult;

    @Override
    public void parseBody(String body) {
        if (StringUtils2.isBlank(body)) {
            return;
        }
        ObjectMapper objectMapper = new JsonMapper();
        try {
            objectRequestResult = objectMapper.readValue(body, ObjectRequestResult.class);
            List<BlockHead> blockHeadList = objectRequestResult.getBlockHeadList();
            for (BlockHead blockHead : blockHeadList) {
                if (!blockHead.isLastBlock()) {
                    continue;
                }

                // The last block's id and range are zeroed. A last block with bid 5 spanning 4096
                // to 8191 becomes bid 0 spanning 0 to 0.
                blockHead.setBid(0);
                blockHead.setBegin(0L);
                blockHead.setEnd(0L);
            }
            objectRequestResult.setBlockHeadList(blockHeadList);
        } catch (Exception e) {
            Log.errorWithTags(e, new String[0]);
        }

    }

}
