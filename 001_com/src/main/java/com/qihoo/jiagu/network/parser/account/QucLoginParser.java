/*
 * Parses the login response. It records an error code and message in the inherited errorCode and
 * errorMsg fields, may rewrite the message from a nested return code, and binds a nested object to
 * UserRegistrationInfo only when the code is 0. The constructor hands the base parser three
 * strings produced by IosPanel.decodeText and TaskAab.decodeString.
 */
package com.qihoo.jiagu.network.parser.account;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.account.UserRegistrationInfo;
import com.qihoo.jiagu.db.entity.TaskAab;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.AbstractIBaseParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.shared.base.panel.IosPanel;

import lombok.Getter;

/**
 * 登陆接口结果解析
 */
public class QucLoginParser extends AbstractIBaseParser {

    public QucLoginParser() {
        super(IosPanel.decodeText(""), TaskAab.decodeString(""), IosPanel.decodeText(""));
    }

    @Getter
    private UserRegistrationInfo userRegistrationInfo;

    @Override
    public void parseBody(String strBody) {
        if (StringUtils2.isBlank(strBody))
            return;
        ObjectMapper mapper = new JsonMapper();
        try {
            JsonNode ret = mapper.readTree(strBody);
            if (ret == null) {
                return;
            }
            // asInt(0) yields 0 for a value that is not a number, and the check further down
            // treats 0 as success.
            this.errorCode = ret.get(TaskAab.decodeString(""))
                    .asInt(0);
            this.errorMsg = ret.get(IosPanel.decodeText(""))
                    .asText("");

            // Runs in its own try so that a failure here cannot stop the error-code check and the
            // user binding that follow.
            try {
                if (ret.hasNonNull(TaskAab.decodeString(""))) {
                    int retCode = ret.get(IosPanel.decodeText("")).get(TaskAab.decodeString("")).asInt();
                    // The message is rewritten only when one was given. A return code of 1 swaps
                    // in a fixed text, and any other code is formatted together with the original
                    // message.
                    if (!StringUtils2.isBlank(errorMsg)) {
                        if (retCode == 1) {
                            this.errorMsg = String.format(
                                    IosPanel.decodeText(""));
                        } else {
                            this.errorMsg = String.format(
                                    TaskAab.decodeString(""),
                                    this.errorMsg, retCode);
                        }
                    }
                }
            } catch (Exception ex) {
                // 附加错误码解析失败时保留原错误信息
            }

            // 登陆失败时不解析用户信息
            if (this.errorCode != 0)
                return;

            // Re-serialises the nested node to text so the mapper can bind it to
            // UserRegistrationInfo.
            this.userRegistrationInfo = mapper.readValue(ret.get(IosPanel.decodeText("")).toString(),
                    UserRegistrationInfo.class);

        } catch (JsonProcessingException ex) {
            Log.error("" + ex.toString());
        }
    }
}
