package com.brivirix.zhongyou.http;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.brivirix.zhongyou.response.MomStationResponse;
import com.brivirix.zhongyou.response.ZhongYouResponse;
import com.brivirix.zhongyou.utils.DecodeUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 按中转服务给出的描述发出中邮的真实请求。返回为 JSON，或是 SOAP 报文（取 ns1:out 中的 JSON）
 */
public class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final Gson gson = new Gson();

    public static ZhongYouResponse callHelper(MomStationResponse.DataBeanX.DataBean data) {
        Request.Builder builder = new Request.Builder().url(data.getUrl());
        String contentType = "application/json; charset=utf-8";
        if (data.getHeaders() != null) {
            for (MomStationResponse.DataBeanX.DataBean.HeadersBean header : data.getHeaders()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                    contentType = header.getValue();
                } else {
                    builder.addHeader(header.getKey(), header.getValue());
                }
            }
        }
        RequestBody body = null;
        if (!"GET".equalsIgnoreCase(data.getMethod())) {
            body = RequestBody.create(MediaType.parse(contentType), data.getBody() == null ? "" : data.getBody());
        }
        builder.method(data.getMethod().toUpperCase(), body);
        try (Response response = client.newCall(builder.build()).execute()) {
            String text = response.body() == null ? "" : response.body().string().trim();
            if (text.startsWith("<")) {
                text = DecodeUtils.parseSoapOutValue(text);
            }
            if (TextUtils.isEmpty(text)) {
                throw new RuntimeException(data.getUrl() + " 返回为空");
            }
            return gson.fromJson(text, ZhongYouResponse.class);
        } catch (IOException e) {
            throw new RuntimeException(data.getMethod() + " " + data.getUrl() + " 请求失败：" + e.getMessage(), e);
        }
    }
}
