/*
 * Runs one HTTP exchange on its own thread and reports the result through an HttpCallBack. The
 * constructor fixes the URL, parameters and timeout and builds a pooled client. setUploadData or
 * startUpload then starts the thread, and run picks a multipart POST upload or a GET according to
 * mode. Both paths add the parameter map as query parameters and send a 200 body to onResponse.
 * Other statuses and exceptions go to onError, and the stream and client are closed afterwards. A
 * shared cancelled flag, set by cancel from another thread, silences every later callback.
 */
package com.qihoo.jiagu.bean.upload.http;

import com.qihoo.jiagu.ui.DownloadType;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MapUtil;
import com.qihoo.jiagu.task.info.RecordQuery;
import com.qihoo.jiagu.config.GlobalConfig;
import com.qihoo.jiagu.download.base.VipGate;
import com.qihoo.jiagu.http.HttpClientConfigBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Setter;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.classic.methods.HttpPost;
import org.apache.hc.client5.http.entity.mime.MultipartEntityBuilder;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.core5.http.ContentType;
import org.apache.hc.core5.http.HttpStatus;
import org.apache.hc.core5.http.io.entity.EntityUtils;
import org.apache.hc.core5.net.URIBuilder;

public class LiveCloudHttp extends Thread{
    private LiveCloudHttpParam params;
    protected final long defaultTimeout = 5 * 1000L;    //上传超时时间
    private final String url;
    private final int timeout;  //超时时间
    /**
     * Written by cancel on the caller's thread and read by the worker thread in onResponse and
     * onError, so it has to be atomic.
     */
    private final AtomicBoolean cancelled = new AtomicBoolean(false);   // 用于线程间安全的标识变量
    /**
     * In run, 1 selects doGet and 2 selects doUpload; the constructor and startUpload both set 2.
     */
    private int mode;

    private InputStream inputStream;    //输入流
    /**
     * Byte count taken from setUploadData and reported to onSent after a successful upload.
     */
    private int contentLength;          //文件长度
    private String fileName;            //文件名字
    /**
     * Handed to the client builder as its maximum connection count; it is three when the
     * two-argument constructor is used.
     */
    private int retryCount;             //重试次数
    /**
     * closeResources sets this to null, which also makes isActive return false.
     */
    private CloseableHttpClient httpClient;     //请求句柄
    @Setter
    private HttpCallBack callBack;          //上报返回

    //字符串解码
    public static String decodeString(Object encoded) {
        String s = (String) encoded;
        int length = s.length();
        char[] chars = new char[length];
        int key1 = 109;
        int key2 = 48;
        int i = length - 1;
        while (i >= 0) {
            chars[i] = (char) (s.charAt(i) ^ key1);
            i--;
            if (i < 0) {
                break;
            }
            chars[i] = (char) (s.charAt(i) ^ key2);
            i--;
        }
        return new String(chars);
    }

    /**
     * Starts the thread at once through attachStream, so the callback and every other setting must
     * already be in place. A Thread can start only once, so startUpload must not also be called.
     */
    public void setUploadData(byte[] upData, String fileName){
        InputStream inputStream = new ByteArrayInputStream(upData);
        contentLength = upData.length;
        this.fileName = fileName;
        this.attachStream(inputStream);
    }

    /**
     * Defaults to three for retryCount and no callback. The callback must then be set through its
     * setter before the thread runs, or the request method throws.
     */
    public LiveCloudHttp(String url, LiveCloudHttpParam params){
        this(url, params, 3, null);
    }

    //构造函数
    public LiveCloudHttp(String url, LiveCloudHttpParam params, int retryCount, HttpCallBack callBack) {
        mode = 2;
        this.url = url;
        this.params = params;
        this.callBack = callBack;
        this.retryCount = retryCount;
        if (this.params != null){
            this.timeout = this.params.getMTimeout();
        }else{
            this.params = new LiveCloudHttpParam();
            this.timeout = GlobalConfig.CACHE_TTL_MS.get(RecordQuery.readPackageStream("")).intValue();
        }
        initClient();
    }

    //网络请求句柄初始化
    private void initClient() {
        httpClient = new HttpClientConfigBuilder()
                .setMaxConnections(retryCount)
                .setConnectTimeout(timeout)
                .setSocketTimeout(timeout)
                .build()
                .getHttpClient();
    }

    //字符串拼接，先获取键，再获取值
    private String buildUrl(String baseUrl, DownloadType downloadType) {
        String baseUrlTmp;
        baseUrlTmp = baseUrl;
        HashMap<String, ?> parameterMap = this.params.getMParameter();
        if (!MapUtil.isMapEmpty(parameterMap)) {
            URI uri;
            if ((uri = buildUri(parameterMap, baseUrlTmp, downloadType)) != null) {
                return uri.toString();
            }
        }
        return baseUrl;
    }

    //url封装
    private URI buildUri(HashMap<String, ?> parameterMap, String baseUrlTmp, DownloadType downloadType) {
        try {
            if (downloadType == DownloadType.GET) {
                if (baseUrlTmp.indexOf(VipGate.decodeString("")) > 0) {
                    baseUrlTmp = baseUrlTmp + "";
                } else {
                    baseUrlTmp = baseUrlTmp + "";
                }
            } else if (downloadType == DownloadType.POST) {
                if (baseUrlTmp.indexOf(RecordQuery.readPackageStream("")) > 0) {
                    baseUrlTmp = baseUrlTmp + "";
                } else {
                    baseUrlTmp = baseUrlTmp + "";
                }
            }
            URIBuilder uriBuilder = new URIBuilder(baseUrlTmp);
            uriBuilder.setCharset(StandardCharsets.UTF_8);
            Iterator<String> iterator = parameterMap.keySet().iterator();
            while (iterator.hasNext()){
                String key = iterator.next();
                uriBuilder.setParameter(key, String.valueOf(parameterMap.get(key)));
            }
            return uriBuilder.build();
        } catch (URISyntaxException e) {
            Log.error("" + e.toString());
        }
        return null;
    }

    @Override
    public void run() {
        switch (mode){
            case 1:
                doGet();
                break;
            case 2:
                doUpload();
                break;
        }
    }

    /**
     * False before start, after the thread has ended, or once closeResources has cleared the
     * client.
     */
    public boolean isActive(){
        return (httpClient != null && isAlive());
    }

    //取消上传
    //设置取消标识并关闭连接
    public void cancel(){
        if (isActive()) {
            try {
                this.cancelled.set(true);
            } catch (Exception e) {
                Log.error("" + e.toString());
            }
            closeResources();
        }
    }

    //开始上传
    public void startUpload(){
        this.mode = 2;
        start();
    }

    //上传执行
    //执行上传功能，设置其他参数
    private void doUpload(){
        if (callBack == null){
            throw new NullPointerException(VipGate.decodeString(""));
        }
        try {
            HttpPost httpPost = new HttpPost(buildUrl(url, DownloadType.POST));
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The multipart body gets a fixed boundary and UTF-8 as its charset.
            builder.setBoundary(RecordQuery.readPackageStream("")).setCharset(StandardCharsets.UTF_8);
            //文本
            if (params.getMRequestProperty() != null) {
                HashMap<String, String> mRequestProperty = params.getMRequestProperty();
                Iterator<String> iterator = mRequestProperty.keySet().iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    String value = mRequestProperty.get(key);
                    builder.addTextBody(key, value);
                }
            }
            //二进制
            if (inputStream != null) {
                builder.setContentType(ContentType.MULTIPART_FORM_DATA);
                builder.addTextBody(VipGate.decodeString(""), fileName);
                builder.addBinaryBody("", inputStream, ContentType.MULTIPART_FORM_DATA, RecordQuery.readPackageStream(""));
            }
            httpPost.setEntity(builder.build());
            if (params != null && params.isAddHeader()){
                httpPost.addHeader(VipGate.decodeString(""), RecordQuery.readPackageStream(""));
            }
            // The response handler runs inside execute. On status 200 it calls onSent with the
            // whole length before onResponse, but only when a stream was attached. Any other
            // status sends that status and the body to onError, and a failure while reading the
            // body becomes CODE_UPLOAD_ERROR.
            httpClient.execute(httpPost,
                    response -> {
                        try {
                            int statusCode = response.getCode();
                            if (statusCode == HttpStatus.SC_OK) {
                                if (inputStream != null) {
                                    callBack.onSent(contentLength);
                                }
                                onResponse(EntityUtils.toString(response.getEntity()));
                            } else {
                                onError(statusCode, EntityUtils.toString(response.getEntity()));
                            }
                        } catch (Exception e) {
                            onError(HttpCallBack.CODE_UPLOAD_ERROR, e.toString());
                        } finally {
                            closeResources();
                        }
                        return null;
                    });
        } catch (Exception e) {
            onError(HttpCallBack.CODE_UPLOAD_ERROR, e.toString());
        } finally {
            // Runs after the handler's own closeResources; this second call does nothing because
            // both fields are already null.
            closeResources();
        }
    }

    /**
     * Follows the same flow as doUpload, but sends a GET with one fixed header, no body and no
     * onSent call.
     */
    private void doGet(){
        if (callBack == null){
            throw new NullPointerException(VipGate.decodeString(""));
        }
        try {
            HttpGet httpGet = new HttpGet(buildUrl(url, DownloadType.GET));
            httpGet.setHeader(RecordQuery.readPackageStream(""), VipGate.decodeString(""));
            httpClient.execute(httpGet, response -> {
                try {
                    int statusCode = response.getCode();
                    if (statusCode == HttpStatus.SC_OK) {
                        onResponse(EntityUtils.toString(response.getEntity()));
                    } else {
                        onError(statusCode, EntityUtils.toString(response.getEntity()));
                    }
                } catch (Exception e) {
                    onError(HttpCallBack.CODE_UPLOAD_ERROR, e.toString());
                } finally {
                    closeResources();
                }
                return null;
            });
        } catch (Exception e) {
            onError(HttpCallBack.CODE_UPLOAD_ERROR, e.toString());
        } finally {
            closeResources();
        }
    }

    //上传文件的输入流
    private void attachStream(InputStream inputStream){
        this.inputStream = inputStream;
        start();
    }

    //判断上传是否被取消
    public boolean isCancelled(){
        return  this.cancelled.get();
    }

    //关闭句柄连接
    private void closeResources() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (httpClient != null) {
                httpClient.close();
                httpClient = null;
            }
        } catch (IOException e) {
            Log.error("" + e.toString());
        }
    }

    //反馈的数据返回
    private void onResponse(String response){
        if (!this.cancelled.get() && this.callBack != null) {
            this.callBack.onResponse(response);
        }
    }

    //反馈异常的数据返回
    public void onError(int errorCode, String errMsg) {
        if (!this.cancelled.get() && this.callBack != null) {
            this.callBack.onError(errorCode, errMsg);
            Log.error(errorCode + " " + errMsg);
        }
    }

    public static String decode(String s) {
        return s;
    }

    public static String onResponse(Object s) {
        return (String) s;
    }
}
