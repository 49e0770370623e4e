/*
 * Defines task status codes and classifies raw codes by stage, label, failure and finish. Codes
 * sit in blocks of 100 per stage: sign check, upload, query, download, channel pack, sign,
 * channel-pack upload and finish. The static helpers decide by which block an int falls in, with
 * the two finish-failure codes handled specially in some of them.
 */
package com.qihoo.jiagu.util;

public class StatusUtil {
	
	/**
	 * Each constant pairs a display label with its numeric code. In most blocks the last two
	 * digits follow 00 start, 01 in progress, 06 cancel, 07 fail, 09 success. Every code is
	 * distinct, so a code matches at most one constant.
	 */
	public enum STATUS{
		
		SIGN_CHECK_NOSIGN("APK内没有有效签名", 10100),			//签名检查状态
		SIGN_CHECK_AUTO("已添加默认签名", 10101),		
		SIGN_CHECK_NOMATCH("签名配置中没有匹配的签名", 10102),
		
		UPLOAD_START("上传开始", 10200),			//上传状态
		UPLOAD_ONLOADING("上传进度", 10201),
		UPLOAD_CANCEL("上传取消", 10206),
		UPLOAD_FAIL("上传失败", 10207),
		UPLOAD_SUCCESS("上传成功", 10209),
		
		QUERY_START("加固中...", 10300),			
		QUERY_BREAK("取消查询", 10301),	
		QUERY_CANCEL("加固取消", 10306),	
		QUERY_ONERROR("加固出错", 10307),
		QUERY_FINISH("加固完成", 10309),
		
		DOWNLOAD_START("下载开始", 10400),		
		DOWNLOAD_ONLOADING("下载进度", 10401),	
		DOWNLOAD_EXIT("下载结束", 10402),	
		DOWNLOAD_CANCEL("下载取消", 10406),	
		DOWNLOAD_FAIL("下载失败", 10407),
		DOWNLOAD_SUCCESS("下载成功", 10409),
		
		PACK_START("开始打渠道包", 10500),	
		PACK_ONLOADING("多渠道打包中...", 10501),
		PACK_CANCEL("多渠道打包取消", 10506),	
		PACK_FAIL("多渠道打包出错", 10507),	
		PACK_SUCCESS("渠道包已生成", 10509),	
		
		SIGN_START("开始签名", 10600),	
		SIGN_ONLOADING("签名中...", 10601),
		SIGN_CANCEL("签名取消", 10606),	
		SIGN_FAIL("签名失败", 10607),	
		SIGN_SUCCESS("签名完成", 10609),
		
		PACK_UPLOAD_START("渠道包上传开始", 10700),			//渠道包上传状态
		PACK_UPLOAD_ONLOADING("渠道包上传进度", 10701),
		PACK_UPLOAD_CANCEL("渠道包上传取消", 10706),
		PACK_UPLOAD_FAIL("渠道包上传失败", 10707),
		PACK_UPLOAD_SUCCESS("渠道包上传成功", 10709),
		
		FINISH_JIAGU_SUCCESS("任务完成_已加固", 10800),				//完成状态
		FINISH_MULAPK_SUCCESS("任务完成_已生成渠道包", 10801),
		FINISH_SIGN_SUCCESS("任务完成_已签名", 10802),
		FINISH_UPLOADAPK_SUCCESS("任务完成_已上传渠道包", 10803),
		
		FINISH_MULAPK_FAIL("任务失败_渠道包未完成", 10804),		//完成失败状态
		FINISH_SIGN_FAIL("任务失败_签名未完成", 10805);
		
		
		private String name ;  
        private int index ;  
          
        private STATUS( String name , int index ){  
            this.name = name ;  
            this.index = index ;  
        }
        public String GetStatusString()
        {
        	return name;
        }
        public int GetStatusValue()
        {
        	return index;
        }
	}
	
	/**
	 * Width of each block; only the finish block's upper bound uses it, giving 10800 to 10899.
	 */
	private final static int LENGTH = 100;
	private final static int SIGN_CHECK_BEGIN = 10100;		//签名检查
	private final static int UPLOAD_BEGIN = 10200;
	private final static int QUERY_BEGIN = 10300;
	private final static int DWONLOAD_BEGIN = 10400;
	private final static int PACK_BEGIN = 10500;
	private final static int SIGN_BEGIN = 10600;
	private final static int PACK_UPLOAD_BEGIN = 10700;
	private final static int FINISH_BEGIN = 10800;

	
	
	
	/**
	 * 获取加固状态
	 * @param status
	 * @return 1 上传, 2 查询, 3 下载, 4 签名, 5 程序包, 6 渠道包上传, 7 完成, 其他为 0
	 */
	public static int GetStatus(int status)
	{
		// Codes that no branch covers stay 0. These include the sign-check block 10100-10199,
		// anything below it and anything from 10900 up.
		int mStatus = 0;
		
		 if(status >= UPLOAD_BEGIN && status < QUERY_BEGIN) // 上传状态
			mStatus = 1;
		else if(status >= QUERY_BEGIN && status < DWONLOAD_BEGIN) // 查询状态
			mStatus = 2;
		else if(status >= DWONLOAD_BEGIN && status < PACK_BEGIN) // 下载状态
			mStatus = 3;
		else if((status >= SIGN_BEGIN && status < PACK_UPLOAD_BEGIN)
				|| status == STATUS.FINISH_SIGN_FAIL.GetStatusValue() ) // 签名状态
		{
			mStatus = 4;
		}
		else if((status >= PACK_BEGIN && status < SIGN_BEGIN)
				|| status == STATUS.FINISH_MULAPK_FAIL.GetStatusValue() ) // 程序包状态
			mStatus = 5 ;		
		else if(status >= PACK_UPLOAD_BEGIN && status < FINISH_BEGIN) // 渠道包上传状态
		{
			mStatus = 6 ;
		}
		else if(status >= FINISH_BEGIN && status < (FINISH_BEGIN + LENGTH)) // 完成状态
		{
			mStatus = 7;
		}
		
		return mStatus;
	}
	
	/**
	 * 根据状态值获取中文字
	 * @param status
	 * @return
	 */
	public static String GetStatusString(int status)
	{
		// Linear scan over all constants; the match is logged and returned. An unknown code such
		// as 10250 returns an empty string, not null.
		for(STATUS mStatus : STATUS.values())
		{
			if(mStatus.GetStatusValue() == status)
			{
				LogUtils.d(mStatus.GetStatusString());
				return mStatus.GetStatusString();
			}
		}
		
		return "";
	}
	
	/**
	 * 返回该状态是否是任务异常的状态
	 * @param status
	 * @return
	 */
	public static boolean IsFailStatus(int status)
	{
		// Only cancel and fail codes count; QUERY_BREAK (10301) and the sign-check codes do not.
		// The two finish-failure codes are included, so 10804 and 10805 are both fail and finish
		// statuses.
		if(status == STATUS.UPLOAD_CANCEL.GetStatusValue() ||
			status == STATUS.UPLOAD_FAIL.GetStatusValue() ||
			status == STATUS.QUERY_CANCEL.GetStatusValue() ||
			status == STATUS.QUERY_ONERROR.GetStatusValue() ||
			status == STATUS.DOWNLOAD_CANCEL.GetStatusValue() ||
			status == STATUS.DOWNLOAD_FAIL.GetStatusValue() ||
			status == STATUS.SIGN_CANCEL.GetStatusValue() ||
			status == STATUS.SIGN_FAIL.GetStatusValue() ||
			status == STATUS.PACK_CANCEL.GetStatusValue() ||
			status == STATUS.PACK_FAIL.GetStatusValue() ||
			status == STATUS.PACK_UPLOAD_CANCEL.GetStatusValue() ||
			status == STATUS.PACK_UPLOAD_FAIL.GetStatusValue() ||
			
			status == STATUS.FINISH_SIGN_FAIL.GetStatusValue() ||
			status == STATUS.FINISH_MULAPK_FAIL.GetStatusValue())
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	
	/**
	 * Any code from 10800 upward counts as finished, including the two finish-failure codes and
	 * codes beyond the finish block, since there is no upper bound.
	 */
	public static boolean IsFinishStatus(int status)
	{
		
		
		if (status >= FINISH_BEGIN) {
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 初始化状态
	 * @param status
	 * @return
	 */
	public static int UpdateInitStatus(int status)
	{
		// Any code within a stage's block becomes that stage's cancel code, including its start,
		// progress and success codes: 10201 becomes 10206 and 10309 becomes 10306. Sign-check
		// codes, finish codes and anything outside the ranges come back unchanged.
		if(status >= UPLOAD_BEGIN && status < QUERY_BEGIN) // 上传状态
			status = STATUS.UPLOAD_CANCEL.GetStatusValue();
		else if(status >= QUERY_BEGIN && status < DWONLOAD_BEGIN) // 查询状态
			status = STATUS.QUERY_CANCEL.GetStatusValue();
		else if(status >= DWONLOAD_BEGIN && status < PACK_BEGIN) // 下载状态
			status = STATUS.DOWNLOAD_CANCEL.GetStatusValue();
		else if(status >= SIGN_BEGIN && status < PACK_UPLOAD_BEGIN) // 签名状态
			status = STATUS.SIGN_CANCEL.GetStatusValue();
		else if(status >= PACK_BEGIN && status < SIGN_BEGIN) // 程序包状态
			status = STATUS.PACK_CANCEL.GetStatusValue() ;
		else if(status >= PACK_UPLOAD_BEGIN && status < FINISH_BEGIN) // 渠道包上传状态
			status = STATUS.PACK_UPLOAD_CANCEL.GetStatusValue();
		return status;
	}
}
