package com.brivirix.yuantong.http;

import com.brivirix.yuantong.YTConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 圆通驿站网页接口（YTConfig.BASE_URL）的 Retrofit 入口，每个请求带上网页端的请求头
 */
public class YuanTongAPI {
    private static YuanTongAPI instance;
    private final Retrofit retrofit;

    private YuanTongAPI() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request().newBuilder()
                            .header("User-Agent", YTConfig.userAgent)
                            .header("Referer", YTConfig.Referer)
                            .header("Origin", YTConfig.Origin)
                            .header("Sec-Fetch-Dest", YTConfig.Sec_Fetch_Dest)
                            .header("Sec-Fetch-Mode", YTConfig.Sec_Fetch_Mode)
                            .header("Sec-Fetch-Site", YTConfig.Sec_Fetch_Site)
                            .header("deviceType", YTConfig.deviceType)
                            .build();
                    return chain.proceed(request);
                })
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(YTConfig.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized YuanTongAPI getInstance() {
        if (instance == null) {
            instance = new YuanTongAPI();
        }
        return instance;
    }

    public <T> T get(Class<T> service) {
        return retrofit.create(service);
    }
}
