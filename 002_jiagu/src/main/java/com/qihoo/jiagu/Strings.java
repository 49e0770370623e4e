/*
 * Collects the user-facing Chinese texts in one place: prompts, error messages, tips, feedback
 * labels, the app name, and two channel lists. All fields are static constants read by other
 * classes. A few texts echo limits or character sets defined elsewhere, so they must be kept in
 * step by hand.
 */
package com.qihoo.jiagu;

public class Strings {
	/**
	 * 提示语
	 * **/
	public static final String APP_NAME = "360加固保-桌面助手";
	public static final String LOGIN_ERR = "用户名或者密码错误";
	public static final String USERNAMEPASSWORD_EMPTY = "用户名或者密码不能为空";
	public static final String NOTAPK_ERR = "对不起，您上传的apk应用格式有误，请使用正规的apk包";
	/**
	 * The size limit appears only as text here; no size check is made in this class.
	 */
	public static final String APK_LIMIT_ERR = "对不起，您上传的apk大小超出限制，目前只支持800M以下的应用";

	public static final String APK_NOSIGN = "没有签名的apk加固后将无法使用。请配置签名信息，我们会自动为您的apk签名";
	public static final String APK_DEBUGSIGN = "使用debug签名的apk加固后将无法使用。请配置签名信息，我们会自动为您的apk签名";
	public static final String APK_SIGN_NOMATCH = "签名配置中未找到此APK使用的签名。为了能在加固后完成自动签名，建议您重新配置签名";
	public static final String CHANGE_USER_TIPS = "切换用户会停止正在运行的任务，确定要切换么？";
	public static final String SELECT_TASK_TIPS = "请先选择一条记录";
	public static final String DELETE_SUBMIT = "您确定要删除么";
	public static final String INPUT_EMPTY = "输入内容不能为空";
	/**
	 * The 200 in this message is fixed text and must match AppConfig.MAXLENGTH.
	 */
	public static final String INPUT_MAXLENTH = "输入内容的长度不能超过200";
	public static final String KEY_PASS_ERROR = "别名密码错误，请重试";
	public static final String DIR_NO_EXIST = "输出路径不存在，请重试";
	public static final String FILE_NO_EXIST = "文件路径不存在，请重试";

	public static final String OUTPUT_PATH_SAVED = "输出路径已保存";
	public static final String SIGNINFO_SAVED = "签名已保存";
	public static final String SIGNINFO_DEFAULT = "没有签名的apk进行加固时，将使用默认签名进行自动签名操作";
	public static final String REPEAT_TASK = "任务已存在";
	public static final String MSG_SYSTIP_TITEL = "系统提示";
	public static final String QUIT_SUBMIT = "确定要退出么";
	public static final String DOWNLOADINALLFAIL = "下载失败，请重试";
	public static final String NET_DISCONNECT = "登录失败，网络异常，请稍后再试";

	/**
	 * The characters named in this tip are the same ones listed in SPECIAL_CHAR, so a change to
	 * one needs the same change to the other.
	 */
	public static final String PKG_VALUETIPS = "不能包含 \" ' ? < > | * 等特殊字符";

	/**
	 * 关键字
	 * **/
	public static final String SPECIAL_CHAR = "\"'?<>|*";

	public static final String CONTACT = "请输入联系方式";
	public static final String OPINION = "请输入您的宝贵意见";
	public static final String FEEDBACKSUC = "反馈发送成功";
	public static final String FEEDBACKFAIL = "反馈发送失败";
	public static final String CONTACT_REMIND = "QQ或者电话";
	public static final String OPINION_REMIND1 = "请留下您的宝贵意见或者使用过程中的问题，我们将认真评估和改进。";
	public static final String OPINION_REMIND2 = "请尽量留下您的联系方式。我们定期给提出有效建议的开发者赠送礼品。";
	public static final String CRASH = "非常抱歉，程序崩溃了，请联系我们:app.example";

	/**
	 * Holds 8 metadata key names, while CHANNEL_NAME holds 20 display names. The two arrays differ
	 * in length, so an index into one does not point to a matching entry in the other.
	 */
	public static final String[] CHANNEL_KEY = { "UMENG_CHANNEL", "BaiduMobAd_CHANNEL", "TD_CHANNEL_ID", "DC_CHANNEL", "TA_APPKEY",
			"ZHUGE_CHANNEL", "com.google.android.gms.version", "lenovo:channel" };

	/**
	 * Display names for channels, kept in the order listed. Code that reads them by position
	 * depends on this order.
	 */
	public static final String[] CHANNEL_NAME = { "360应用平台", "谷歌市场", "腾讯应用宝", "百度手机助手", "91手机商城", "豌豆荚",
			"安卓市场", "小米", "魅族商店", "oppo手机", "联想乐商店", "中兴汇天地", "华为", "安智", "应用汇", "木蚂蚁", "3G安卓市场",
			"中国联通沃商店", "中国移动", "中国电信天翼" };
}
