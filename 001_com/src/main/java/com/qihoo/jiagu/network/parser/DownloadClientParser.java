/*
 * Reads a download address and remark from the data node that the base parser passes to parseBody,
 * and exposes them through getUrl and getRemark. clientInfo starts as an empty instance, so the
 * getters return empty strings before a successful parse, and a failed bind keeps the previous
 * instance.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Data;

public class DownloadClientParser extends AbstractIBaseParser {

    /**
     * Unknown fields in the data node are skipped here, since the default JsonMapper used in
     * parseBody would otherwise fail on them.
     */
    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DownloadClientInfo {
        private String url = "";
        private String remark = "";
    }

    private DownloadClientParser.DownloadClientInfo clientInfo = new DownloadClientInfo();

    @Override
    public void parseBody(String rawJsonResult) {
        if (StringUtils2.isBlank(rawJsonResult)) {
            return;
        }

        ObjectMapper mapper = new JsonMapper();
        try {
            clientInfo = mapper.readValue(rawJsonResult, DownloadClientInfo.class);
        } catch (JsonProcessingException e) {
            Log.error("文件下载数据解析异常：" + e.toString());
        }
    }

    public String getRemark() {
        return clientInfo.getRemark();
    }

    public String getUrl() {
        return clientInfo.getUrl();
    }


}
