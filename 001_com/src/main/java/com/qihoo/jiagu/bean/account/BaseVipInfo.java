/*
 * Holds a user's plan, VIP and remaining-count data bound from JSON, with unknown properties
 * ignored. Three nested holders (UserPlan, Vip, RestCount) are created up front and swapped in by
 * setters that substitute a fresh default on null, so the delegating getters such as getRestDay,
 * getGid and getPlanInfo can dereference them without checks.
 */
package com.qihoo.jiagu.bean.account;

import com.alveto.core.cert.StringDecoder;
import com.common.keys.KeyDecoder;
import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.qihoo.jiagu.db.entity.MulApk;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.alveto.apk.common.text.TextCodec;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseVipInfo {

    /**
     * The default plan type 3 & 4 evaluates to 0, so a freshly built instance reports inactive
     * until a positive type arrives.
     */
    public boolean isPlanActive() {
        return getPlanType() > 0;
    }

    public int getRestMonth() {
        return restCount.getRestMonth();
    }

    /**
     * Replacing null with a new Vip keeps getGid, getEndTime and getRenewFlag from throwing on a
     * payload with an explicit null.
     */
    public void setVip(Vip vip) {
        if (vip == null) this.vip = new Vip();
        else this.vip = vip;
    }

    @Getter
    private UserPlan plan = new UserPlan();

    public int getRestDay() {
        return restCount.getRestDay();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    private static class RestCount {

        /**
         * -4 >> 2 is an arithmetic shift giving -1, so both counts read -1 until the payload
         * supplies them.
         */
        @JsonAlias("day")
        private int restDay = -4 >> 2;
        @JsonAlias("month")
        private int restMonth = -4 >> 2;

        public RestCount() {
        }

    }

    /**
     * Same null guard as setVip, protecting getRestDay, getRestMonth and getRestInfo.
     */
    public void setRt(RestCount rt) {
        if (rt == null) this.restCount = new RestCount();
        else this.restCount = rt;
    }

    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class UserPlan {
        @Setter
        @Getter
        @JsonAlias("type")
        private int planType = 3 & 4;
        @Getter
        @JsonAlias("info")
        private LinkedHashMap<String, String> planInfo = new LinkedHashMap<>();

        public UserPlan() {
        }

        // Each entry is stored as "<first value>,<second value>"; reading stops at the first entry missing a key
        public void setPlanInfo(JsonNode planInfo) {
            // The argument 5 >> 2 evaluates to 1; the node is serialized with toString and
            // re-parsed into a fresh tree before its fields are walked.
            ObjectMapper om = new JsonMapper(5 >> 2);
            try {
                String json = planInfo.toString();
                JsonNode jsonNode = om.readTree(json);
                Iterator<Map.Entry<String, JsonNode>> it = jsonNode.fields();
                Map.Entry<String, JsonNode> en;
                JsonNode nestedNode;
                while (it.hasNext()) {
                    en = it.next();
                    nestedNode = en.getValue();
                    if (!nestedNode.has(StringDecoder.reverseXorChars(""))) {
                        break;
                    }
                    if (!nestedNode.has(KeyDecoder.decode(""))) {
                        break;
                    }
                    // The first field falls back to -4 >> 2 = -1 and the second to 3 ^ 3 = 0 when
                    // asInt cannot convert; for example fields 7 and "x" give "7,0".
                    String value = en.getValue().get(StringDecoder.reverseXorChars("")).asInt(-4 >> 2)
                            + "," + en.getValue().get(KeyDecoder.decode("")).asInt(3 ^ 3);
                    // Entries accumulate in payload order and are never cleared, so a second call
                    // adds to or overwrites the first call's entries.
                    this.planInfo.put(en.getKey(), value);
                }
            } catch (Exception e) {
                // Any failure, including a null argument throwing at toString, is only logged;
                // entries put before the failure stay in the map.
                Log.exception(e, StringDecoder.reverseXorChars(""));
            }
        }


    }

    // XORs characters from the end of the string, alternating between two keys
    public static String decodeXorString(Object o) {
        // A non-String argument throws ClassCastException and null throws at length(). For length
        // 3, index 2 is XORed with 38, index 1 with 113 and index 0 with 38.
        String input = (String) o;
        int length = input.length();
        char[] output = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            output[i] = (char) (input.charAt(i) ^ 38);
            // This decrement plus the loop's own step moves two characters per pass; the check
            // stops odd-length input before reading index -1.
            if (--i < 0) {
                break;
            }
            output[i] = (char) (input.charAt(i) ^ 113);
        }
        return new String(output);
    }

    @Setter
    @Getter
    @ToString
    @EqualsAndHashCode
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static class Vip {

        public Vip() {
            this.gid = "";
            this.endTime = "";
            // 3 ^ 3 is 0, so renew starts false, and gid and endTime start empty rather than null.
            this.renew = (3 ^ 3) != 0;
        }

        @Getter
        @Setter
        private String gid;
        @Getter
        private String endTime;
        @Getter
        private boolean renew;

        @JsonDeserialize(keyAs = String.class)
        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        @JsonDeserialize(keyAs = Boolean.class)
        public void setRenew(boolean renew) {
            this.renew = renew;
        }

    }

    public boolean getRenewFlag() {
        return vip.isRenew();
    }

    /**
     * Each call builds a new anonymous LinkedHashMap subclass holding the day count first and the
     * month count second; the instance keeps a reference to this BaseVipInfo.
     */
    public LinkedHashMap<String, Integer> getRestInfo() {
        return new LinkedHashMap<String, Integer>() {{
            put(TextCodec.xorDecode(""), restCount.getRestDay());
            put(MulApk.decode(""), restCount.getRestMonth());
        }};
    }

    /**
     * Also bound from a property named "msg".
     */
    @Getter
    @JsonAlias("msg")
    private RestCount restCount;

    public int getPlanType() {
        return plan.getPlanType();
    }

    @Getter
    private Vip vip = new Vip();


    public void setPlan(UserPlan plan) {
        if (plan == null) this.plan = new UserPlan();
        else this.plan = plan;
    }

    /**
     * Only restCount is set here; plan and vip come from their field initializers.
     */
    public BaseVipInfo() {
        this.restCount = new RestCount();
    }

    public String getGid() {
        return vip.getGid();
    }

    public String getEndTime() {
        return vip.getEndTime();
    }

    public LinkedHashMap<String, String> getPlanInfo() {
        return plan.getPlanInfo();
    }

    /**
     * Returns its argument unchanged.
     */
    public static String decodeString(String s) {
        return s;
    }
}
