/*
 * Binds the data node of a download-address response into DownloadUrlInfo and exposes its fields
 * through getters. urlInfo starts as a default instance, so before a successful parse getUrl and
 * getAuthorization return empty strings, getTime returns 15, and getT and getMkUrls return null. A
 * failed bind is logged and keeps the previous instance; unknown fields are ignored by the class
 * annotation.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.List;

import lombok.Data;

public class DownloadUrlParser extends AbstractIBaseParser {

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class DownloadUrlInfo {
        private String url = "";
        private String authorization = "";
        private String t;
        private long time = 15L;
        private List<String> urls = null;

        /**
         * The alias lets a JSON field named token fill t, in addition to a field named t.
         */
        @JsonAlias("token")
        public void setT(String t) {
            this.t = t;
        }

    }

    private DownloadUrlInfo urlInfo = new DownloadUrlInfo();

    public String getT() {
        return urlInfo.getT();
    }

    public long getTime() {
        return urlInfo.getTime();
    }

    /**
     * Returns the urls list as bound, so a response without that field gives null rather than an
     * empty list.
     */
    public List<String> getMkUrls() {
        return urlInfo.getUrls();
    }

    public String getAuthorization() {
        return urlInfo.getAuthorization();
    }

    public String getUrl() {
        return urlInfo.getUrl();
    }

    @Override
    public void parseBody(String rawJsonResult) {
        if (StringUtils2.isBlank(rawJsonResult)) {
            return;
        }

        ObjectMapper mapper = new JsonMapper();
        try {
            urlInfo = mapper.readValue(rawJsonResult, DownloadUrlInfo.class);
        } catch (JsonProcessingException e) {
            Log.error("文件下载数据解析异常：" + e.toString());
        }
    }
}
