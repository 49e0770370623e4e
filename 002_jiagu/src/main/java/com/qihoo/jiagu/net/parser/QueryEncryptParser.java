/*
 * Reads an encryption-status query result into a new QueryEncrypt on every call. An unparseable or
 * empty data section leaves both of its fields unset.
 */
package com.qihoo.jiagu.net.parser;

import com.qihoo.jiagu.bean.QueryEncrypt;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: QueryEncryptParser
 * @Description: uuid加固结果查询数据解析器
 *
 */
public class QueryEncryptParser extends BaseParser {
    public QueryEncrypt queryEncrypt;

    @Override
    protected void parserData(String result) {
        queryEncrypt = new QueryEncrypt();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject data = new JSONObject(result);
                // optString takes the dotted names as literal keys, so a nested apk object does
                // not match; a missing key yields an empty string.
                String encryptState = data.optString("apk.encryptStatus");
                String processing = data.optString("apk.processing");
                queryEncrypt.setProcessing(processing);
                queryEncrypt.setEncryptStatus(encryptState);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
