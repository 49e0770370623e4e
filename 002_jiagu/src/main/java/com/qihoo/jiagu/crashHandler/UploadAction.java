/*
 * Zips a directory of crash logs into log.zip in the working directory, wraps the archive and host
 * identifiers in a JSON string, and posts that string as a form field. StartZipAndUploadByFileName
 * drives the path: it checks the directory, zips through ZipUtil, then calls makejsonFile and then
 * uploadCrash, whose outcome only reaches the log callbacks.
 */
package com.qihoo.jiagu.crashHandler;

import com.qihoo.jiagu.AppConfig;
import com.qihoo.jiagu.net.HttpUtils;
import com.qihoo.jiagu.net.exception.HttpException;
import com.qihoo.jiagu.net.http.RequestParams;
import com.qihoo.jiagu.net.http.ResponseInfo;
import com.qihoo.jiagu.net.http.callback.RequestCallBack;
import com.qihoo.jiagu.net.http.client.HttpRequest;
import com.qihoo.jiagu.util.Base64;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.LogUtils;
import com.qihoo.jiagu.util.MD5Util;
import com.qihoo.jiagu.util.RequestParamsUtil;
import com.qihoo.jiagu.util.Util;
import com.qihoo.jiagu.util.ZipUtil;

import java.io.File;

import org.json.JSONObject;

public class UploadAction {

	public static final int ERR_FILE_NOT_FOUND = -2000;
	public static final int ERR_FILE_TO_BIG = -2001;
	/**
	 * Both limits go to ZipUtil.ZipDirGzip: 2 * 1024 * 1024 is 2,097,152 bytes and 5 * 1024 * 1024
	 * is 5,242,880.
	 */
	private static final int MAX_FILE_SIZE = 2 * 1024 * 1024;
	private static final int MAX_DIR_SIZE = 5 * 1024 * 1024;

	public static final int TIMEOUT = 50000;

	/**
	 * Returns -1 if the directory is missing or a step throws, ERR_FILE_NOT_FOUND if zipping finds
	 * nothing or leaves no archive, and otherwise 0, which does not reflect whether the POST
	 * succeeded.
	 */
	public static int StartZipAndUploadByFileName(String dirToBeZip) {

		File newFile = new File(dirToBeZip);
		if (newFile != null && !newFile.exists()) {
			return -1;
		}

		int result = 0;
		File file2upload = new File("log.zip");
		try {
			// Deleting first keeps an archive from an earlier run from passing the exists check
			// below.
			file2upload.delete();
			ZipUtil.SizeLimitZipResult zret = ZipUtil.ZipDirGzip(newFile, file2upload,
					MAX_FILE_SIZE, MAX_DIR_SIZE);
			if (zret == ZipUtil.SizeLimitZipResult.SizeLimitZipResult_NotFound
					|| !file2upload.exists()) {
				return ERR_FILE_NOT_FOUND;
			}
			String json = makejsonFile(file2upload.getAbsolutePath());
			uploadCrash(json);
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return result;
	}

	/**
	 * Despite its parameter name, this receives the JSON text from makejsonFile.
	 */
	public static void uploadCrash(String filePath) {
		RequestParams params = RequestParamsUtil.getRequestParams();
		params.addBodyParameter("content", filePath);
		params.addBodyParameter("t", "jgpc");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.serverUrl("http://crashreport.example/pc/cr.html"), params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.d("crash log onSuccess");

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("crash log onFailure");
					}
				});
	}


	public static void main(String[] args) throws Exception {

	}

	private static String makejsonFile(String crashFile) {

		// Stays empty if any step below throws, and the caller still uploads that empty string.
		String json = "";
		try {
			String mdstr = String.format("m=%s&v=%s&p=%s&ar=%s",
					Util.getOsMid(), "0.9.0.0", Util.getOsKind(),
					Util.getOsArch());

			String mds = MD5Util.encode(mdstr);
			// Puts digest characters 16 to 31 first, then the random string from index 16 on, then
			// digest characters 0 to 15.
			mds = mds.substring(16, 32) + Util.getRandomStr().substring(16)
					+ mds.substring(0, 16);

			JSONObject jsonObject = new JSONObject();
			jsonObject.put("cpv", "0.9.0.0");
			jsonObject.put("mda", mds);
			jsonObject.put("dai", Base64.encode(mdstr.getBytes()));
			jsonObject.put("ci",
					Base64.encode(FileUtil.readFileByte(new File(crashFile)))
							.replaceAll("\\s", ""));
			json = jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

}
