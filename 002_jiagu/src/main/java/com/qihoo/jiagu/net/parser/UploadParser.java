/*
 * Copies originMd5 from an upload response's data object into apkInfo. apkInfo stays as before,
 * initially null, when data is missing, empty or not an object.
 */
package com.qihoo.jiagu.net.parser;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UploadParser
 * @Description:上传数据解析器
 *
 */
public class UploadParser extends BaseParser {

    public String apkInfo;

    @Override
    public void parserData(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject data = new JSONObject(result);
                apkInfo = data.optString("originMd5");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

}
