/*
 * Binds the data node handed over by the base parser into a Channel with a default JsonMapper; a
 * binding failure is logged and channelInfo keeps its previous value, which is null until the
 * first success.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.Channel;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

public class ChannelGetParser extends AbstractIBaseParser {

    @Getter
    private Channel channelInfo;

    @Override
    public void parseBody(String rawJsonResult) {

        // Blank input leaves channelInfo unchanged.
        if (StringUtils2.isBlank(rawJsonResult)) {
            return;
        }
        ObjectMapper mapper = new JsonMapper();
        // 只处理成功的情况，错误在上层去做处理了
        try {
            channelInfo = mapper.readValue(rawJsonResult, Channel.class);
        } catch (JsonProcessingException e) {
            Log.error("" + e.toString());
        }
    }
}
