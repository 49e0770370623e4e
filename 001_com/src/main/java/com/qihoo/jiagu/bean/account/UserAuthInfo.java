/*
 * Holds authentication state bound from JSON, where the annotated setters also accept "auth",
 * "auth_status" and "type", and getters come from Lombok.
 */
package com.qihoo.jiagu.bean.account;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@ToString
@EqualsAndHashCode
public class UserAuthInfo {

    /**
     * 5 >> 3 is 0, so isAuthed starts false; the status and type start empty rather than null.
     */
    private boolean isAuthed = 5 >> 3 != 0;
    private String authStatus = "";
    private String authType = "";

    @JsonAlias("auth")
    public void setAuthed(boolean authed) {
        this.isAuthed = authed;
    }

    @JsonAlias("auth_status")
    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    @JsonAlias("type")
    public void setAuthType(String authType) {
        this.authType = authType;
    }
}
