/*
 * Base for parsers of a JSON response envelope: parse reads the whole text, records its error code
 * and message, then passes the node under the data key to the subclass's parseBody as a JSON
 * string. parseJson must run first because it fills rootNode, errorCode and errorMsg, and parse
 * looks up the data key only after it returns true. A failed read or a missing data node leaves
 * errorMsg holding the raw text, or the exception followed by the raw text. Subclasses keep their
 * parsed result in their own fields.
 */
package com.qihoo.jiagu.network.parser;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.db.entity.LogTiny;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;

import lombok.Getter;

public abstract class AbstractIBaseParser implements IBaseParser {

    private JsonNode rootNode;

    protected String rawResult = "";
    /**
     * -4 >> 2 is an arithmetic shift that gives -1, the code reported until a response has been
     * parsed.
     */
    @Getter
    protected int errorCode = -4 >> 2;
    @Getter
    protected String errorMsg = "";

    /**
     * Not final because parseJson switches both error keys to errCode and errMsg when the response
     * carries a non-null errCode.
     */
    private String errMsgKey;
    private String errCodeKey;

    private final String dataKey;

    public AbstractIBaseParser() {
        this(LogTiny.decode(""), MulApkLoader.unscramble(""), LogTiny.decode(""));
    }

    public AbstractIBaseParser(String dataKey, String errCodeKey, String errMsgKey) {
        this.dataKey = dataKey;
        this.errCodeKey = errCodeKey;
        this.errMsgKey = errMsgKey;
    }

    public String getRawResult() {
        return rawResult;
    }

    @Override
    public void parse(String rawResult) {
        String msg = "";
        boolean haveError = false;
        try {
            // The raw text is logged before any parsing, so even unreadable responses appear in
            // the info log.
            Log.infoCaller(this.getClass().getSimpleName() + "" + rawResult);
            this.rawResult = rawResult;
            if (parseJson(rawResult)) {
                JsonNode dataNode = rootNode.get(this.dataKey);
                if (dataNode != null) {
                    // Only an object or a non-empty array reaches parseBody; a JSON null, scalar
                    // or empty array here is skipped without marking an error, so the subclass
                    // keeps whatever result it held.
                    if (dataNode.isObject() || (dataNode.isArray() && !dataNode.isEmpty())) {
                        parseBody(dataNode.toString());
                    }
                } else {
                    haveError = true;
                    msg = rawResult;
                    Log.error(this.getClass().getName() + "" + msg);
                }
            } else {
                haveError = true;
                msg = rawResult;
                Log.error(this.getClass().getName() + "" + msg);
            }
        } catch (Exception e) {
            // Exceptions from the lookups or from parseBody end here; for example a response
            // without the error code key makes get return null and asInt throw, so errorMsg
            // becomes that exception plus the raw text.
            haveError = true;
            msg = e.toString() + " " + rawResult;
            Log.error(this.getClass().getName() + "" + msg);
        }
        // On success errorMsg keeps the message read from the response, so callers see the
        // server's text either way.
        if (haveError) {
            this.errorMsg = "" + msg;
        }

    }

    private boolean parseJson(String rawResult) {
        try {
            // JsonMapper(1) ignores unknown properties; the tree read here becomes rootNode for
            // the data-key lookup in parse.
            JsonNode jsonNode = (new JsonMapper(1)).readTree(rawResult);
            if (jsonNode != null) {
                this.rootNode = jsonNode;
                if (jsonNode.hasNonNull("errCode")) {
                    this.errCodeKey = "errCode";
                    this.errMsgKey = "errMsg";
                }
                // asInt(0) and asText("") supply the fallbacks for a value that is not numeric or
                // textual, but a missing key makes get return null, and that exception is not a
                // JsonProcessingException, so it propagates to parse.
                this.errorCode = (jsonNode.get(this.errCodeKey).asInt(0));
                this.errorMsg = (jsonNode.get(this.errMsgKey).asText(""));
                return true;
            } else {
                Log.error(this.getClass().getName() + " - 解析JSON Result失败: data is null");
                return false;
            }
        } catch (JsonProcessingException e) {
            Log.error(this.getClass().getName() + " - 解析JSON Result失败: " + e.toString());
            return false;
        }
    }
}
