/*
 * Parses the common response envelope and hands its data section, as JSON text, to the subclass's
 * parserData. The fields errorCode, errorMsg and result are public and are read by callers after
 * parser returns.
 */
package com.qihoo.jiagu.net.parser;

import com.qihoo.jiagu.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser {
    /**
     * Zero when errcode is absent, because optInt defaults to 0; set to -1 when the text is not
     * valid JSON.
     */
    public int errorCode;
    public String errorMsg;
    public String result;

    public void parser(String result) {
        try {
            LogUtils.d("获取数据 " + result);
            this.result = result;
            JSONObject jobj = new JSONObject(result);
            errorCode = jobj.optInt("errcode");
            errorMsg = jobj.optString("errmsg");
            JSONObject jData = jobj.optJSONObject("data");
            String jsonData = null;
            // An empty array or missing data leaves jsonData null, and parserData is still called,
            // so subclasses receive null.
            if (jData == null) {
                JSONArray jArrayData = jobj.optJSONArray("data");
                if (jArrayData != null && jArrayData.length() > 0) {
                    jsonData = jArrayData.toString();
                }
            } else {
                jsonData = jData.toString();
            }
            parserData(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error parserData is skipped, but result still holds the raw text.
            errorCode = -1;
            errorMsg = e.getMessage();
        }
    }

    protected abstract void parserData(String result);

}
