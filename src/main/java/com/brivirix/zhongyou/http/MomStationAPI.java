package com.brivirix.zhongyou.http;

import com.brivirix.zhongyou.ZYConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 中邮中转服务（ZYConfig.MOM_BASE_URL）的 Retrofit 入口
 */
public class MomStationAPI {
    private static MomStationAPI instance;
    private final Retrofit retrofit;

    private MomStationAPI() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(ZYConfig.MOM_BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static synchronized MomStationAPI getInstance() {
        if (instance == null) {
            instance = new MomStationAPI();
        }
        return instance;
    }

    public <T> T get(Class<T> service) {
        return retrofit.create(service);
    }
}
