/*
 * Holds a notification message parsed from JSON: an id, an optional delay and a list of messages,
 * each with a title, content and its own buttons of text and url. Unknown keys are skipped at
 * every level.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class NotiMsgInfo {

    @JsonAlias("qid")
    private String qId = "";
    @JsonAlias("delay")
    @JsonDeserialize(keyAs = Long.class)
    private Long delayTime;
    @JsonAlias("msgs")
    private List<MsgContext> context = new ArrayList<>();

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MsgContext {
        private String title = "";
        private String content = "";
        @JsonAlias("buttons")
        private List<ButtonContext> buttons = new ArrayList<>();
    }

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ButtonContext {
        private String text = "";
        private String url = "";
    }
}
