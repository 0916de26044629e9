/*
 * Sends blocking HTTP POST requests to baseUrl plus a path and hands the result to a
 * ResponseCallback. postForm serializes the map to JSON, passes it through CryptoUtils.encrypt and
 * posts it as a UTF-8 body. uploadFiles posts four plain form fields and the files as a multipart
 * entity. Both call execute on the calling thread, so they block until the reply arrives or a
 * timeout fires. Every failure is reported through onError and printed, and a null callback
 * silences both outcomes.
 */
package com.lorsaria.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Map;

import com.lorsaria.common.callback.ResponseCallback;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * HTTP请求类
 */
public class HttpUtils {

    // 请求的基础地址
    private static String baseUrl = "";

    /**
     * 做Post请求
     *
     * @param path             地址
     * @param objectParams     参数的JSON
     * @param responseCallback 返回调用接口
     */
    public static void postForm(String path, Map objectParams, ResponseCallback responseCallback) {
        // The path is concatenated directly onto baseUrl, so it must supply any separator itself.
        String url = baseUrl + path;
        String jsonParams = "";

        HttpClient httpclient = null;
        HttpPost httppost = new HttpPost(url);
        HttpResponse response = null;

        try {
            // A null map makes toJsonString return null, and encrypt then fails on getBytes. That
            // exception lands in the catch below and reaches the callback as onError.
            jsonParams = CryptoUtils.encrypt(JsonUtils.toJsonString(objectParams));

            // A new client is built per call, with connect and read timeouts of 1 * 60 * 1000 =
            // 60000 ms each.
            httpclient = new DefaultHttpClient();
            // 设置超时连接时间
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1 * 60 * 1000);
            // 读取数据超时
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 1 * 60 * 1000);
            // 设置参数
            httppost.setEntity(new StringEntity(jsonParams, "UTF-8"));
            // 得到回调结果
            response = httpclient.execute(httppost);

            // The body is read line by line and the lines are joined without separators, so line
            // breaks in the reply are dropped.
            String body = "";

            //获取返回内容
            InputStream instreams = response.getEntity().getContent();
            // 获取返回的JSON
            BufferedReader bfReader = new BufferedReader(new InputStreamReader(instreams));
            StringBuilder sbuilder = new StringBuilder();
            String line = null;
            while ((line = bfReader.readLine()) != null) {
                sbuilder.append(line);
            }
            body = sbuilder.toString();

            // onFinish receives the body whatever the HTTP status is. Unlike uploadFiles, this
            // method never checks for 200.
            if (responseCallback != null) {
                responseCallback.onFinish(body);
            }

        } catch (Exception e) {
            // Every failure is caught here, whether in serialization, encryption, the connection
            // or reading, and is passed to onError.
            if (responseCallback != null) {
                responseCallback.onError(e);
            }
            e.printStackTrace();
        }
    }

    /**
     * Post上传文件
     *
     * @param path             地址
     * @param objectParams     参数的JSON
     * @param files            上传的文件列表 Arraylist<File>
     * @param responseCallback 返回调用接口
     */
    public static void uploadFiles(String path, Map objectParams, ArrayList files, ResponseCallback responseCallback) {
        String url = baseUrl + path;
        try {
            // The map must hold the keys file, user_id, merchant_id and mobile_no. A missing key
            // makes toString throw, which is reported through onError. These values are sent as
            // plain multipart text, not encrypted.
            MultipartEntity entity = new MultipartEntity();
            //传递参数
            entity.addPart("file_name", new StringBody(objectParams.get("file").toString()));
            entity.addPart("user_id", new StringBody(objectParams.get("user_id").toString()));
            entity.addPart("merchant_id", new StringBody(objectParams.get("merchant_id").toString()));
            entity.addPart("mobile_no", new StringBody(objectParams.get("mobile_no").toString()));

            HttpPost httpPost = new HttpPost(url);
            // The timeouts here are 2 * 60 * 1000 = 120000 ms, twice those of postForm.
            final HttpClient httpClient = new DefaultHttpClient();
            // 设置超时连接时间
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 2 * 60 * 1000);
            // 读取数据超时
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 2 * 60 * 1000);

            //上传文件
            for (File file : (ArrayList<File>) files) {
                // Every element must be a File, or the cast in the loop throws. Each one is added
                // under the same part name, file, so the server receives repeated parts.
                entity.addPart("file", new FileBody(file));
            }
            httpPost.setEntity(entity);
            final HttpResponse response = httpClient.execute(httpPost);
            // Only status 200 leads to reading the body and calling onFinish. Any other status
            // reaches onError with the code in the message, for example "HTTP status 500".
            if (response.getStatusLine().getStatusCode() == 200) {
                // 获取返回的JSON
                InputStream in = response.getEntity().getContent();
                BufferedReader bfReader = new BufferedReader(new InputStreamReader(in));
                StringBuilder sbuilder = new StringBuilder();
                String line = null;
                while ((line = bfReader.readLine()) != null) {
                    sbuilder.append(line);
                }
                if (responseCallback != null) {
                    responseCallback.onFinish(sbuilder.toString());
                }
            } else if (responseCallback != null) {
                responseCallback.onError(new Exception("HTTP status " + response.getStatusLine().getStatusCode()));
            }
        } catch (Exception e) {
            if (responseCallback != null) {
                responseCallback.onError(e);
            }
            e.printStackTrace();
        }
    }
}
