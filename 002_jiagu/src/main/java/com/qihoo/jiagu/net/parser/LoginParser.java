/*
 * Fills a User from the data section of a login response. It leaves the User's fields unset when
 * the data is missing or not an object.
 */
package com.qihoo.jiagu.net.parser;

import com.qihoo.jiagu.bean.User;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser {
    public User user;

    @Override
    protected void parserData(String result) {
        // A new User replaces any earlier one on every call, even when result is null, so user is
        // non-null after parsing.
        user = new User();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject data = new JSONObject(result);
                // userInfo may be absent; qid is then left unset.
                JSONObject jUserInfo = data.optJSONObject("userInfo");
                if (jUserInfo != null) {
                    user.setQid(jUserInfo.optString("qid"));
                }
                // Key and access_token come from the data level, not from inside auth, and are
                // stored only when an auth object is present.
                JSONObject jAuth = data.optJSONObject("auth");
                if (jAuth != null) {
                    user.setAuth(jAuth.toString());
                    user.setKey(data.optString("key"));
                    user.setToken(data.optString("access_token"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
