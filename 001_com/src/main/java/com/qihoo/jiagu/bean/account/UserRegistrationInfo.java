/*
 * Holds a user's registration fields as a Lombok-generated bean that Jackson fills from JSON,
 * skipping unknown properties and accepting short aliases such as q, t and cstatus.
 */
package com.qihoo.jiagu.bean.account;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserRegistrationInfo {
    private String qid;
    private String name;
    private String producer;
    private String phone;  //电话
    private String captcha; //  # 验证码
    private String qq; // # QQ号
    private String email;  //# 邮箱
    /**
     * Keeps 1 when the JSON omits type, since Jackson only sets properties that are present.
     */
    private int type = 1; //# 联系人类型
    private String appName; // # 应用名称
    @JsonAlias("isCompleted")
    private boolean isCompleted = false;  //# 是否填写完整用户资料
    private String keyNew;  //  # 新识别码
    private String key;     //  # 旧识别码
    private boolean isVerifiedDeveloper;
    private boolean autoSign;  //# 自动签名
		/**
	* Decodes a string by XOR-ing its characters, starting from the end, with two alternating keys.
	*/
	public static String xorDecode(Object s1){
		int key = 38;
		int key2 = 43;
		// A non-String argument fails this cast with ClassCastException, and null fails at
		// s.length().
		String s = (String) s1;
		char[] x = new char[s.length()];
		// Walks down from the last index in steps of two, so the last character takes key and the
		// one before it takes key2; for length 3, indexes 2 and 0 use key and index 1 uses key2.
		for (int i = x.length - 1; i >= 0; i -= 2) {
			x[i] = (char) (s.charAt(i) ^ key);
			// Reached only for odd lengths, where index 0 has no partner left.
			if (i - 1 < 0) {
				break;
			}
			x[i - 1] = (char) (s.charAt(i - 1) ^ key2);
		}
		return new String(x);
	}
    @JsonAlias("q")
    private String qString;
    @JsonAlias("t")
    private String tString;
    @JsonAlias("cstatus")
    private int cStatus;

    public static String decode(String s) {
        return s;
    }

    public static String resolveText(String s) {
        return s;
    }
}
