/*
 * Groups one BaseVipInfo per product line as a Jackson-bound bean whose JSON keys are short
 * aliases such as main, plug or next. Each entry starts as a new BaseVipInfo, so when the JSON
 * omits a key, the query methods still call into an object rather than null. The query methods
 * delegate to each entry's isPlanActive or getRenewFlag, either for one product or OR-ed across
 * all eight. They are marked @JsonIgnore so they stay out of serialization. A static helper
 * XOR-decodes strings.
 */
package com.qihoo.jiagu.bean.account;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class VipInfo {
    @JsonAlias("main")
    private BaseVipInfo apkVipInfo = new BaseVipInfo();

    @JsonAlias("h5")
    private BaseVipInfo h5VipInfo = new BaseVipInfo();

    @JsonAlias("sdk")
    private BaseVipInfo sdkVipInfo = new BaseVipInfo();

    @JsonAlias("ios")
    private BaseVipInfo iosVipInfo = new BaseVipInfo();

    @JsonAlias("aab")
    private BaseVipInfo aabVipInfo = new BaseVipInfo();

    @JsonAlias("plug")
    private BaseVipInfo apkPluginVipInfo = new BaseVipInfo();

    @JsonAlias("hap")
    private BaseVipInfo harmonyVipInfo = new BaseVipInfo();

    @JsonAlias("next")
    private BaseVipInfo harmonyNextVipInfo = new BaseVipInfo();

    @JsonIgnore
    public boolean hasAnyVip(){
        // Short-circuits at the first active plan, so isPlanActive is not evaluated on the entries
        // after it.
        return apkVipInfo.isPlanActive() || h5VipInfo.isPlanActive() || sdkVipInfo.isPlanActive() || iosVipInfo.isPlanActive()
                || aabVipInfo.isPlanActive() || apkPluginVipInfo.isPlanActive() || harmonyVipInfo.isPlanActive()|| harmonyNextVipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean hasAnyRenewFlag() {
        // True if any entry carries a renew flag, whether or not that entry's plan is active.
        return apkVipInfo.getRenewFlag() || aabVipInfo.getRenewFlag() || apkPluginVipInfo.getRenewFlag()
                || iosVipInfo.getRenewFlag() || harmonyVipInfo.getRenewFlag() || h5VipInfo.getRenewFlag() || sdkVipInfo.getRenewFlag() || harmonyNextVipInfo.getRenewFlag();
    }

    @JsonIgnore
    public boolean isApkVip() {
        return apkVipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean isH5Vip() {
        return h5VipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean isSdkVip() {
        return sdkVipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean isIosVip() {
        return iosVipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean isAabVip() {
        return aabVipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean isApkPluginVip() {
        return apkPluginVipInfo.isPlanActive();
    }

    @JsonIgnore
    public boolean isHarmonyVip() { return harmonyVipInfo.isPlanActive(); }

		/**
	* Decodes a string by XOR-ing its characters, starting from the end, with two alternating keys.
	*/
	public static String xorDecode(Object s1){
		// The key roles are the reverse of UserRegistrationInfo.xorDecode: here key2 goes on the
		// last character and key on the one before it.
		int key2 = 44;
		int key = 25;
		String s = (String) s1;
		char[] x = new char[s.length()];
		// For length 4, indexes 3 and 1 take key2 and indexes 2 and 0 take key; the output always
		// has the same length as the input.
		for (int i = x.length - 1; i >= 0; i -= 2) {
			x[i] = (char) (s.charAt(i) ^ key2);
			// Stops an odd-length string once index 0 has been handled.
			if (i - 1 < 0) {
				break;
			}
			x[i - 1] = (char) (s.charAt(i - 1) ^ key);
		}
		return new String(x);
	}
    /**
     * Ignored like the other checks so that the harmonyNextVip flag never appears in JSON output.
     */
    @JsonIgnore
    public boolean isHarmonyNextVip() { return harmonyNextVipInfo.isPlanActive(); }

    public static String decode(String s) {
        return s;
    }
}
