/*
 * Turns the data array of an update response into an Update per element, in the same order.
 */
package com.qihoo.jiagu.net.parser;

import com.qihoo.jiagu.bean.Update;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UpdateParser
 * @Description: 更新数据解析器
 *
 */
public class UpdateParser extends BaseParser {
    public Update[] updates;

    @Override
    protected void parserData(String result) {
        try {
            // If data is an object, this constructor throws JSONException, which is caught and
            // leaves updates as it was.
            JSONArray jsonArray = new JSONArray(result);
            int size = jsonArray.length();
            updates = new Update[size];
            for (int i = 0; i < size; i++) {
                Update update = new Update();
                updates[i] = update;
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                update.setFileUrl(jsonObject.optString("file"));
                update.setRemark(jsonObject.optString("remark"));
                update.setMd5(jsonObject.optString("md5"));
                update.setToken(jsonObject.optString("token"));
                // A missing t gives 0 and missing string fields give empty strings.
                update.setT(jsonObject.optInt("t"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
