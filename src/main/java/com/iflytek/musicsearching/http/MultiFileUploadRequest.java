/*
 * Uploads a JSON entity and any number of files as one multipart POST through the xUtils HttpUtils
 * client, outside the Volley queue. A fresh OAuthHelper supplies signed headers and, from the same
 * call, the DES key that encrypts the JSON field. Upload progress, success and failure from the
 * client's callback are forwarded to an OnUploadInfoListener. The reply is parsed into a
 * ResponseEntity through the given TypeToken. The returned HttpHandler is the handle of the
 * running send.
 */
package com.iflytek.musicsearching.http;

import com.google.gson.reflect.TypeToken;
import com.iflytek.log.Logger;
import com.iflytek.musicsearching.http.entity.request.RequestEntity;
import com.iflytek.musicsearching.http.entity.response.ResponseEntity;
import com.iflytek.utils.json.JsonUtil;
import com.iflytek.utils.string.StringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MultiFileUploadRequest {
    //---------------------------------------- 用于日志输出 ----------------------------------------------------------
    public static Logger logger;
    static {
        if (Logger.logFlag)
            logger = Logger.log2File("FileUploadRequest");
    }

    public interface OnUploadInfoListener<T> {

        void onStart();

        void onSuccess(ResponseEntity<T> response);

        void onFailure(HttpException error, String msg);

        void onUploading(long total, long current);
    }

    public static <T> HttpHandler upload(String url,
                                              RequestEntity<?> requestEntity,
                                              Map<String, File> files,
                                              final OnUploadInfoListener<T> listener,
                                              final TypeToken<ResponseEntity<T>> typeToken) {

        StringBuilder fileinfo = new StringBuilder();
        if(Logger.logFlag) {
            fileinfo.append("MultiFileUploadRequest url: ").append(url).append("\n");
        }

        RequestParams params = new RequestParams();

        OAuthHelper oauthHelper = new OAuthHelper();
        // This call must come before encrypt below, because it creates the key that encrypt uses.
        Map<String, String> map = oauthHelper.createOAuthMap();
        Set<String> keys = map.keySet();
        for (String key : keys) {
            params.addHeader(key,map.get(key));
        }

        // A null entity means no jsonData field is sent at all.
        if(requestEntity != null){
            String value = JsonUtil.toJson(requestEntity);

            if(Logger.logFlag) {
                fileinfo.append("jsonData: ").append(value).append("\n");
            }

            try {
                // "UTF8" is Java's alias for UTF-8.
                byte[] valuebytes = value.getBytes("UTF8");
                byte[] desCrpBytes = oauthHelper.encrypt(valuebytes);
                if(desCrpBytes != null){
                    // ISO-8859-1 maps each byte 0–255 to exactly one char, so the ciphertext
                    // survives the conversion to String one to one. If encryption fails or yields
                    // an empty string, the plain JSON is sent instead.
                    String desCrpStr = new String(desCrpBytes, "ISO-8859-1");
                    if(StringUtil.isNotEmpty(desCrpStr)){
                        value = desCrpStr;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            params.addBodyParameter("jsonData", value);
        }

        // Each map key becomes the form field name of its file. A null or empty map sends only
        // jsonData.
        if(files != null && files.size() > 0){
            Set<Map.Entry<String, File>> fileSet = files.entrySet();
            for(Iterator<Map.Entry<String, File>> iterator = fileSet.iterator(); iterator.hasNext();){
                Map.Entry<String, File> file = iterator.next();
                String key = file.getKey();
                params.addBodyParameter(key, file.getValue());
                if(Logger.logFlag) {
                    // Size uses integer division, so a 1 500-byte file logs as 1k and anything
                    // under 1 024 bytes logs as 0k.
                    fileinfo.append("uploadFile: ").append(key).append("  size:").append(file.getValue().length()/1024).append("k\n");
                }
            }

        }

        if(Logger.logFlag) {
            logger.d(fileinfo.toString());
        }


        HttpUtils http = new HttpUtils();
        // Two-minute connect and socket timeouts, much longer than JsonRequest's 20 000 ms.
        http.configTimeout(2 * 60 * 1000);
        http.configSoTimeout(2 * 60 * 1000);

        return http.send(
                HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        // listener must be non-null, since every callback is forwarded to it.
                        listener.onStart();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // Progress of the reply download is dropped; only upload progress reaches
                        // the listener.
                        if (isUploading) {
                            listener.onUploading(total, current);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            if(Logger.logFlag) {
                                logger.d("recv: " + responseInfo.result);
                            }

                            // A null result or a parse exception leads to onFailure, with a
                            // constructed HttpException and the raw body in msg. The return code
                            // is not checked.
                            ResponseEntity<T> parse = JsonUtil.fromJson(responseInfo.result, typeToken);

                            if(parse != null){

                                listener.onSuccess(parse);
                                return;
                            }
                        } catch(Exception e){
                            e.printStackTrace();
                        }
                        listener.onFailure(new HttpException("parse response failed"),"failed response: " + responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The listener is notified before the error is logged.
                        listener.onFailure(error, msg);
                        if(Logger.logFlag) {
                            logger.d("error: " + msg);
                        }
                    }
                });
    }

}
