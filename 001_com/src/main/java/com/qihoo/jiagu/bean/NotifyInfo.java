/*
 * JSON bean of content, url and date strings, where absent keys stay empty and unknown keys are
 * ignored.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
public class NotifyInfo {
    private String content = "";
    private String url = "";
    private String date = "";
}
