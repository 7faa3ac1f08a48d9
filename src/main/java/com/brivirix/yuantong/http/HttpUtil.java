package com.brivirix.yuantong.http;

import com.google.gson.Gson;
import com.brivirix.yuantong.response.MomStationResponse;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 按中转服务给出的描述（method、url、headers、body）发出真实请求，并把返回解析成 type
 */
public class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Gson gson = new Gson();

    public static Object callHelper(MomStationResponse.DataBean data, Type type) {
        Request.Builder builder = new Request.Builder().url(data.getUrl());
        String contentType = "application/json; charset=utf-8";
        if (data.getHeaders() != null) {
            for (MomStationResponse.DataBean.HeadersBean header : data.getHeaders()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                } else {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        RequestBody body = null;
        if (!"GET".equalsIgnoreCase(data.getMethod()) && !"HEAD".equalsIgnoreCase(data.getMethod())) {
            body = RequestBody.create(MediaType.parse(contentType), data.getBody() == null ? "" : data.getBody());
        }
        builder.method(data.getMethod().toUpperCase(), body);
        try (Response response = client.newCall(builder.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            return gson.fromJson(text, type);
        } catch (IOException e) {
            throw new RuntimeException(data.getMethod() + " " + data.getUrl() + " 请求失败：" + e.getMessage(), e);
        }
    }
}
