/*
 * Maps a protect-query response body onto a ProtectState and exposes it through the ProtectStatus
 * accessors. Each parseBody call first resets the state, so a blank or malformed body yields a
 * fresh default ProtectState instead of the previous one.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qihoo.jiagu.bean.states.ProtectState;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.dialog.MessageBox;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import lombok.Getter;

public class ProtectQueryParser extends AbstractIBaseParser implements ProtectStatus {

    @Getter
    private ProtectState state;

    @Override
    public void parseBody(String strBody) {
        this.state = new ProtectState();
        if (StringUtils2.isBlank(strBody))
            return;
        ObjectMapper mapper = new JsonMapper();

        try {
            this.state = mapper.readValue(strBody, ProtectState.class);

        } catch (JsonProcessingException ex) {
            Log.error("" + ex.toString());
            // On malformed JSON, the user also sees a message box summarising the exception, in
            // addition to the log entry.
            MessageBox.showMessage6(null, ExceptionMessages.summarize(ex));
        }
    }

    @Override
    public int getStatus() {
        // The null guard covers calls made before any parseBody; in that case the status reads 0.
        return state == null ? 0 : state.getCode();
    }

    @Override
    public String getMsg() {
        return state == null ? "" : state.getMsg();
    }

    @Override
    public boolean isRetry() {
        return state != null && state.isReProtectFlag();
    }
}
